/*
 * Six distinct, consecutive opcode values, 0 through 5, usable as switch case labels.
 */
package app.constants;

public interface OpcodeKinds {
    int OPCODE_0 = 0;
    int OPCODE_1 = 1;
    int OPCODE_2 = 2;
    int OPCODE_3 = 3;
    int OPCODE_4 = 4;
    int OPCODE_5 = 5;
}
