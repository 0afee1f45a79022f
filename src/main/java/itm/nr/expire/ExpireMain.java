package itm.nr.expire;

public class ExpireMain
{
  /**
   * The && stops early, so the date file is read only when the stored values pass.
   */
  public static void run(String args[])
    {
    // passes only if neither the stored nor the file values report expiry
    if (!ExpireOneCheck.isExpired() && !ExpireFileCheckA.isExpired())
        {
        System.out.println("\nEnjoy your UltraLite!");
        }
    else
        {
        System.out.println("\nYou better buy a new UltraLite!");
        }
    }
}
