/*
 * Fifteen int codes, WORD_0 to WORD_14, whose values equal their suffixes without gaps.
 */
package app.constants;

public interface ReservedWord {
	int WORD_0 = 0;
	int WORD_1 = 1;
	int WORD_2 = 2;
	int WORD_3 = 3;
	int WORD_4 = 4;
	int WORD_5 = 5;
	int WORD_6 = 6;
	int WORD_7 = 7;
	int WORD_8 = 8;
	int WORD_9 = 9;
	int WORD_10 = 10;
	int WORD_11 = 11;
	int WORD_12 = 12;
	int WORD_13 = 13;
	int WORD_14 = 14;
}
