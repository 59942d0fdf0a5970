/*
 * Size bounds 0 and 100, compile-time constants inlined wherever they are referenced.
 */
package app.constants;

public interface SizeConstants {
    int MIN_SIZE = 0;
    int MAX_SIZE = 100;
}
