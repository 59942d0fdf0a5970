/*
 * Declares CODE_4, as StateCodesA does, so implementing both makes unqualified use ambiguous.
 */
package app.codes.states;

public interface StateCodesB {
    int CODE_4 = 4;
}
