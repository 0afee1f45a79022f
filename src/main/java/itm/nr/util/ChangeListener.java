package itm.nr.util;

/**
 * An object that a component notifies when it has been modified.  The flags
 * can carry additional information about the nature of the change.
 */
public abstract class ChangeListener {

/**
 * The component changed in some or unspecified manner.
 * @param identifier identity of the object being changed
 * @param flags used to pass additional information about the nature of the
 * change in the object
 */
    public abstract void onChange(int identifier, int flags);

}
