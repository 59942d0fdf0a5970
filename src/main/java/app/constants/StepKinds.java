/*
 * Eight int constants, FIELD_0 through FIELD_7, holding the values 0 to 7.
 */
package app.constants;

public interface StepKinds {
    int FIELD_0 = 0;
    int FIELD_1 = 1;
    int FIELD_2 = 2;
    int FIELD_3 = 3;
    int FIELD_4 = 4;
    int FIELD_5 = 5;
    int FIELD_6 = 6;
    int FIELD_7 = 7;
}
