/*
 * Thirty-two int codes run from 0 to 31 with no gaps or repeats, and each value equals its name's
 * suffix.
 */
package app.constants;

public interface ScanState {
    /**
     * Because the values span 0 to 31, an array indexed by them needs length 32. They also match
     * the 32 bit positions of an int.
     */
    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
    int STATE_4 = 4;
    int STATE_5 = 5;
    int STATE_6 = 6;
    int STATE_7 = 7;
    int STATE_8 = 8;
    int STATE_9 = 9;
    int STATE_10 = 10;
    int STATE_11 = 11;
    int STATE_12 = 12;
    int STATE_13 = 13;
    int STATE_14 = 14;
    int STATE_15 = 15;
    int STATE_16 = 16;
    int STATE_17 = 17;
    int STATE_18 = 18;
    int STATE_19 = 19;
    int STATE_20 = 20;
    int STATE_21 = 21;
    int STATE_22 = 22;
    int STATE_23 = 23;
    int STATE_24 = 24;
    int STATE_25 = 25;
    int STATE_26 = 26;
    int STATE_27 = 27;
    int STATE_28 = 28;
    int STATE_29 = 29;
    int STATE_30 = 30;
    int STATE_31 = 31;
}
