/*
 * Fourteen int codes numbered 0 to 13 with no gaps. Each value matches its name's suffix.
 */
package app.constants;

public interface TypeKeyword {
    int KEYWORD_0 = 0;
    int KEYWORD_1 = 1;
    int KEYWORD_2 = 2;
    int KEYWORD_3 = 3;
    int KEYWORD_4 = 4;
    int KEYWORD_5 = 5;
    int KEYWORD_6 = 6;
    int KEYWORD_7 = 7;
    int KEYWORD_8 = 8;
    int KEYWORD_9 = 9;
    int KEYWORD_10 = 10;
    int KEYWORD_11 = 11;
    int KEYWORD_12 = 12;
    int KEYWORD_13 = 13;
}
