package app.constants;

public interface StateCodes3 {
    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
    int STATE_4 = 4;
    int STATE_5 = 5;
    int STATE_100_A = 100;
    int STATE_100_B = 100;
    int STATE_100_C = 100;
    int STATE_340 = 340;
    int STATE_720 = 720;
    int STATE_300 = 300;
}
