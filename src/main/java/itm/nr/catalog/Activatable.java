package itm.nr.catalog;

import itm.nr.util.ItemNotFoundException;

import java.io.IOException;

/**
 * Something that makes a catalogued database the active one (written; SearchState implements
 * it).
 */
public interface Activatable
{
  /**
   * Makes the named database active; an empty name leaves none active.
   */
  public void activate(String name)
    throws IOException, ItemNotFoundException;
}
