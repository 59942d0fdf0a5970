/*
 * Two int constants: FIELD_0 equals 0 and FIELD_1 equals 100.
 */
package app.constants;

public interface LimitValues {
    int FIELD_0 = 0;
    int FIELD_1 = 100;
}
