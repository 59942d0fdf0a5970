/*
 * Two compile-time int constants, 0 and 100, inlined by callers.
 */
package app.constants;

public interface SymbolCode {
    int SYMBOL_0 = 0;
    int SYMBOL_100 = 100;
}
