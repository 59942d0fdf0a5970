/*
 * Holds one compile-time int constant shared by implementing or importing classes.
 */
package app.codes.states;

public interface StateCodesC {
    int CODE_5 = 5;
}
