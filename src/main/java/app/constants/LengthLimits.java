/*
 * Twelve int constants; the first six match their suffixes, and FIELD_6, FIELD_10 and FIELD_11
 * share the value 1000.
 */
package app.constants;

public interface LengthLimits {
    int FIELD_0 = 0;
    int FIELD_1 = 1;
    int FIELD_2 = 2;
    int FIELD_3 = 3;
    int FIELD_4 = 4;
    int FIELD_5 = 5;
    int FIELD_6 = 1000;
    int FIELD_7 = 401;
    int FIELD_8 = 65;
    int FIELD_9 = 195;
    int FIELD_10 = 1000;
    int FIELD_11 = 1000;
}
