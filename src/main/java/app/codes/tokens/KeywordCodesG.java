/*
 * Codes 0 and 1, with CODE_1_ALT as a second name for 1.
 */
package app.codes.tokens;

public interface KeywordCodesG {
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_1_ALT = 1;
}
