/*
 * Nine levels numbered 0 to 8, then larger values that repeat under suffixed names.
 */
package app.constants;

public interface PriorityLevel {
    int LEVEL_0 = 0;
    int LEVEL_1 = 1;
    int LEVEL_2 = 2;
    int LEVEL_3 = 3;
    int LEVEL_4 = 4;
    int LEVEL_5 = 5;
    int LEVEL_6 = 6;
    int LEVEL_7 = 7;
    int LEVEL_8 = 8;
    /**
     * VALUE_100, VALUE_100_2 and VALUE_100_3 are equal, as are the 1450 pair and the 240 pair, so
     * comparisons cannot tell them apart.
     */
    int VALUE_100 = 100;
    int VALUE_1450 = 1450;
    int VALUE_270 = 270;
    int VALUE_100_2 = 100;
    int VALUE_1450_2 = 1450;
    int VALUE_240 = 240;
    int VALUE_100_3 = 100;
    int VALUE_1450_3 = 1450;
    int VALUE_240_2 = 240;
}
