/*
 * Twenty int codes numbered 0 to 19 with no gaps; each value equals its name's suffix.
 */
package app.constants;

public interface LiteralKind {
    /**
     * Callers inline these compile-time constants, so after changing a value every user must be
     * recompiled to see it.
     */
    int KIND_0 = 0;
    int KIND_1 = 1;
    int KIND_2 = 2;
    int KIND_3 = 3;
    int KIND_4 = 4;
    int KIND_5 = 5;
    int KIND_6 = 6;
    int KIND_7 = 7;
    int KIND_8 = 8;
    int KIND_9 = 9;
    int KIND_10 = 10;
    int KIND_11 = 11;
    int KIND_12 = 12;
    int KIND_13 = 13;
    int KIND_14 = 14;
    int KIND_15 = 15;
    int KIND_16 = 16;
    int KIND_17 = 17;
    int KIND_18 = 18;
    int KIND_19 = 19;
}
