/*
 * Four int constants, FIELD_0 through FIELD_3, valued 0 to 3.
 */
package app.constants;

public interface ModeFlags {
    int FIELD_0 = 0;
    int FIELD_1 = 1;
    int FIELD_2 = 2;
    int FIELD_3 = 3;
}
