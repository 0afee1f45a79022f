package itm.nr.pdf;

// the token ContentSource returns at the end of its input
class EofToken {
    public String toString() {
        return "<EOF>";
    }
}
