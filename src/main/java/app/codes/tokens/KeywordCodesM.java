/*
 * Codes 0 to 7 in sequence; CODE_3_ALT reuses 3, so the values aren't unique.
 */
package app.codes.tokens;

public interface KeywordCodesM {
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5 = 5;
    int CODE_6 = 6;
    int CODE_7 = 7;

    int CODE_3_ALT = 3;
}
