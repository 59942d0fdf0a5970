/*
 * Holds one int constant; the same name also appears in KeywordCodesA.
 */
package app.codes.tokens;

public interface KeywordCodesB {
    int CODE_1 = 1;
}
