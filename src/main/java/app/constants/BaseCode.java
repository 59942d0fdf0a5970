/*
 * Declares one int constant, BASE_0, equal to zero, for shared use.
 */
package app.constants;

public interface BaseCode {
    int BASE_0 = 0;
}
