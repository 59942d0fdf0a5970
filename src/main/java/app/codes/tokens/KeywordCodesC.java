/*
 * Holds one int constant, which is inlined into callers at compile time.
 */
package app.codes.tokens;

public interface KeywordCodesC {
    int CODE_10 = 10;
}
