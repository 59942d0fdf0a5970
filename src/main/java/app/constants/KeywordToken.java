/*
 * Ten int codes numbered 0 to 9 with no gaps or repeats, each matching its suffix.
 */
package app.constants;

public interface KeywordToken {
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
}
