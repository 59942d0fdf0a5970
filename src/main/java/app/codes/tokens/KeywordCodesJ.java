/*
 * Codes 0 to 2, with CODE_2_ALT as a duplicate of 2.
 */
package app.codes.tokens;

public interface KeywordCodesJ {
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_2_ALT = 2;
}
