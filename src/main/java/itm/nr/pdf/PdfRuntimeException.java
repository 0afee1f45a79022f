package itm.nr.pdf;

// a call that a stream of this kind does not support
class PdfRuntimeException extends RuntimeException {
    PdfRuntimeException(String msg) {
        super(msg);
    }
}
