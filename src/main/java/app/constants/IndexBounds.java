/*
 * Two int constants: FIELD_0 is 0 and FIELD_1 is 100.
 */
package app.constants;

public interface IndexBounds {
    int FIELD_0 = 0;
    int FIELD_1 = 100;
}
