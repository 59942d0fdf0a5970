/*
 * Holds one int constant; its value is copied into callers when they compile.
 */
package app.codes.tokens;

public interface KeywordCodesL {
    int CODE_3 = 3;
}
