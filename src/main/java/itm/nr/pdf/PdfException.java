package itm.nr.pdf;

// a bad object in a PDF file that the reader reports to its caller
class PdfException extends Exception {
    PdfException(String msg) {
        super(msg);
    }
}
