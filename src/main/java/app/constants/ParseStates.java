/*
 * Two int constants, FIELD_0 set to 0 and FIELD_1 to 100.
 */
package app.constants;

public interface ParseStates {
    int FIELD_0 = 0;
    int FIELD_1 = 100;
}
