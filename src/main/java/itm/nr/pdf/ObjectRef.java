/*
 * Holds an object number and generation pair; equalsRef matches only when both fields are equal,
 * and toString prints them as "num gen R".
 */
package itm.nr.pdf;

// an indirect object reference
class ObjectRef {
    private int num;
    private int gen;

    ObjectRef(int num, int gen) {
        this.num = num;
        this.gen = gen;
    }

    int getNum() {
        return num;
    }

    int getGen() {
        return gen;
    }

    /**
     * Throws NullPointerException when r is null, since it reads r's fields directly.
     */
    boolean equalsRef(ObjectRef r) {
        return !(r.num != num || r.gen != gen);
    }

    public String toString() {
        return new StringBuffer().append(num).append(" ").
                append(gen).append(" R").toString();
    }
}
