/*
 * Two int constants: FIELD_0 is 0, FIELD_1 is 100.
 */
package app.constants;

public interface ThresholdValues {
    int FIELD_0 = 0;
    int FIELD_1 = 100;
}
