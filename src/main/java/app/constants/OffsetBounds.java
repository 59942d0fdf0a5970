/*
 * Two int constants holding the values 0 and 100.
 */
package app.constants;

public interface OffsetBounds {
    int FIELD_0 = 0;
    int FIELD_1 = 100;
}
