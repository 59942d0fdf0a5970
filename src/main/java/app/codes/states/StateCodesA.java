/*
 * Holds one int constant that implementing classes can use unqualified.
 */
package app.codes.states;

public interface StateCodesA {
    int CODE_4 = 4;
}
