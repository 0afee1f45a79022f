package itm.nr.util;

/**
 * Thrown when a document cannot be parsed, such as an unknown document type.
 */
public class DocumentException extends Exception {

    public DocumentException( String reason ) {
        super( reason );
    }
}
