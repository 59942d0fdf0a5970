/*
 * Twelve int constants; FIELD_0 to FIELD_5 match their suffixes, while FIELD_6, FIELD_8, FIELD_9
 * and FIELD_11 all equal 100.
 */
package app.constants;

public interface CharClasses {
    int FIELD_0 = 0;
    int FIELD_1 = 1;
    int FIELD_2 = 2;
    int FIELD_3 = 3;
    int FIELD_4 = 4;
    int FIELD_5 = 5;
    int FIELD_6 = 100;
    int FIELD_7 = 401;
    int FIELD_8 = 100;
    int FIELD_9 = 100;
    int FIELD_10 = 960;
    int FIELD_11 = 100;
}
