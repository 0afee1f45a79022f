package itm.nr.pdf;

// A font encoding: character code -> glyph name ("/A"), null where a code has no name.
class Encoding {
    private String[] names;

    Encoding() {
        names = new String[256];
    }

    // names separated by spaces, "-" for a code without one, from code first on
    Encoding(int first, String table) {
        this();
        String[] t = table.split(" ");
        for (int i = 0; i < t.length; ++i) {
            if (!t[i].equals("-")) {
                put(first + i, ("/" + t[i]).intern());
            }
        }
    }

    String get(int code) {
        return code >= 0 && code < names.length ? names[code] : null;
    }

    void put(int code, String name) {
        if (code >= names.length) {
            String[] t = new String[code + 1];
            System.arraycopy(names, 0, t, 0, names.length);
            names = t;
        }
        names[code] = name;
    }

    int size() {
        return names.length;
    }

    // the first code of the name, -1 if none
    int indexOf(String name) {
        for (int i = 0; i < names.length; ++i) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }
}
