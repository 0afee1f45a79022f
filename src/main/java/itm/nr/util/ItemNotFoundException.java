package itm.nr.util;

/**
 * ItemNotFoundException is an exception thrown when requested data is not
 * available.
 * 
 */
public class ItemNotFoundException extends Exception {

    public ItemNotFoundException() {
        super();
    }

    /**
     * The reason becomes the message returned by getMessage().
     */
    public ItemNotFoundException( String reason ) {
        super( reason );
    }

}
