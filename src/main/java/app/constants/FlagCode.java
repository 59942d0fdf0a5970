/*
 * Two int constants, 0 and 100, implicitly public, static and final.
 */
package app.constants;

public interface FlagCode {
    int FLAG_0 = 0;
    int FLAG_100 = 100;
}
