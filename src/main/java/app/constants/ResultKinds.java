/*
 * Nineteen int constants, FIELD_0 through FIELD_18, each equal to its suffix; as interface fields
 * they are implicitly public, static and final.
 */
package app.constants;

public interface ResultKinds {
    int FIELD_0 = 0;
    int FIELD_1 = 1;
    int FIELD_2 = 2;
    int FIELD_3 = 3;
    int FIELD_4 = 4;
    int FIELD_5 = 5;
    int FIELD_6 = 6;
    int FIELD_7 = 7;
    int FIELD_8 = 8;
    int FIELD_9 = 9;
    int FIELD_10 = 10;
    int FIELD_11 = 11;
    int FIELD_12 = 12;
    int FIELD_13 = 13;
    int FIELD_14 = 14;
    int FIELD_15 = 15;
    int FIELD_16 = 16;
    int FIELD_17 = 17;
    int FIELD_18 = 18;
}
