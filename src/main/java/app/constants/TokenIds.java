/*
 * Fourteen distinct token ids numbered 0 through 13, each equal to its suffix, so together they
 * fit a 14-entry array.
 */
package app.constants;

public interface TokenIds {
    int TOKEN_0 = 0;
    int TOKEN_1 = 1;
    int TOKEN_2 = 2;
    int TOKEN_3 = 3;
    int TOKEN_4 = 4;
    int TOKEN_5 = 5;
    int TOKEN_6 = 6;
    int TOKEN_7 = 7;
    int TOKEN_8 = 8;
    int TOKEN_9 = 9;
    int TOKEN_10 = 10;
    int TOKEN_11 = 11;
    int TOKEN_12 = 12;
    int TOKEN_13 = 13;
}
