package app.constants;

public interface StateCodes2 {
    int FIELD_0 = 0;
    int FIELD_1 = 1;
    int FIELD_2 = 2;
    int FIELD_3 = 3;
    int FIELD_4 = 4;
    int FIELD_5 = 5;
    int FIELD_6 = 6;
    int FIELD_7 = 7;
    int FIELD_8 = 8;
    int FIELD_9 = 9;
    int FIELD_10 = 10;
    int FIELD_11 = 11;
    int FIELD_12 = 1200;
    int FIELD_13 = 100;
    int FIELD_14 = 640;
    int FIELD_15 = 721;
    int FIELD_16 = 100;
    int FIELD_17 = 600;
    int FIELD_18 = 400;
    int FIELD_19 = 355;
    int FIELD_20 = 1000;
    int FIELD_21 = 200;
    int FIELD_22 = 300;
    int FIELD_23 = 1001;
}
