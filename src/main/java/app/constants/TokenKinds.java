/*
 * Token kind codes, with 0 to 5 for basic kinds and larger codes where several names share one
 * value.
 */
package app.constants;

public interface TokenKinds {
    int KIND_NONE = 0;
    int KIND_IDENTIFIER = 1;
    int KIND_NUMBER = 2;
    int KIND_STRING = 3;
    int KIND_SYMBOL = 4;
    int KIND_KEYWORD = 5;

    /**
     * The _A/_B and _A/_B/_C names are aliases, so comparing by value cannot tell them apart.
     */
    int KIND_1301_A = 1301;
    int KIND_1301_B = 1301;
    int KIND_650_A = 650;
    int KIND_650_B = 650;
    int KIND_650_C = 650;

    int KIND_100 = 100;
}
