/*
 * Two int constants: FIELD_0 holds 0, FIELD_1 holds 100.
 */
package app.constants;

public interface PhaseStates {
    int FIELD_0 = 0;
    int FIELD_1 = 100;
}
