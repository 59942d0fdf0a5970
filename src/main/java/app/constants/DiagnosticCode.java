/*
 * Nine int codes numbered 0 to 8, then larger values repeated under suffixed names. All are
 * implicitly public, static and final.
 */
package app.constants;

public interface DiagnosticCode {
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5 = 5;
    int CODE_6 = 6;
    int CODE_7 = 7;
    int CODE_8 = 8;
    /**
     * Constants with equal values cannot be told apart by comparison, and no two of them can label
     * cases in one switch.
     */
    int VALUE_320 = 320;
    int VALUE_320_2 = 320;
    int VALUE_320_3 = 320;
    int VALUE_1300 = 1300;
    int VALUE_1300_2 = 1300;
    int VALUE_1300_3 = 1300;
    int VALUE_1300_4 = 1300;
    int VALUE_1300_5 = 1300;
    int VALUE_400 = 400;
}
