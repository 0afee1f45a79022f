package itm.nr.pdf;

// A content stream operator: its name, the code ContentStreamProcessor runs it by, and its
// operand types. argCount is the exact number of operands, or, when negative, the most it takes.
class Operator {
    String name;
    int opcode;
    int argCount;
    int[] argTypes;

    Operator(String name, int opcode, int... argTypes) {
        this(name, opcode, false, argTypes);
    }

    // upTo: the operands are optional, from none to argTypes.length
    Operator(String name, int opcode, boolean upTo, int... argTypes) {
        this.name = name;
        this.opcode = opcode;
        this.argCount = upTo ? -argTypes.length : argTypes.length;
        this.argTypes = argTypes;
    }
}
