package itm.nr.pdf;

// warnings and errors found while reading a PDF file, printed to standard error
class Diagnostics {
    static void warning(String msg) {
        System.err.println("Warning: " + msg);
    }

    // pos is the position in the file or stream, -1 if there is none
    static void error(int pos, String msg) {
        if (pos >= 0) {
            System.err.println("Error (" + pos + "): " + msg);
        } else {
            System.err.println("Error: " + msg);
        }
    }
}
