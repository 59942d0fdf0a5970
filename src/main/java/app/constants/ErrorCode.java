/*
 * Two compile-time int constants, 0 and 100, that callers copy in when compiled.
 */
package app.constants;

public interface ErrorCode {
    int ERROR_0 = 0;
    int ERROR_100 = 100;
}
