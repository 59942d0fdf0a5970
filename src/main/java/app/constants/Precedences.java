/*
 * Sixteen int constants whose values reorder 0 to 15, so each number appears exactly once but not
 * in suffix order.
 */
package app.constants;

public interface Precedences {
    int FIELD_0 = 0;
    int FIELD_1 = 8;
    int FIELD_2 = 12;
    int FIELD_3 = 10;
    int FIELD_4 = 14;
    int FIELD_5 = 2;
    int FIELD_6 = 6;
    int FIELD_7 = 4;
    int FIELD_8 = 1;
    int FIELD_9 = 9;
    int FIELD_10 = 15;
    int FIELD_11 = 13;
    int FIELD_12 = 11;
    int FIELD_13 = 3;
    int FIELD_14 = 7;
    int FIELD_15 = 5;
}
