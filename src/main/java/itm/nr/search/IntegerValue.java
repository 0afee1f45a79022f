package itm.nr.search;

/**
 * Every instance carries kind 2; the no-argument form holds 0.
 */
public class IntegerValue extends QueryNode
{
  public IntegerValue()
  {
    this(0);
  }

  public IntegerValue(int paramInt) {
    setValue(paramInt);
    this.kind = 2;
  }

  public void setValue(int paramInt) {
    this.value = new Integer(paramInt);
  }
}
