/*
 * A pair of int bounds, 0 and 100, with no range checks of their own.
 */
package app.constants;

public interface LevelConstants {
    int LEVEL_MIN = 0;
    int LEVEL_MAX = 100;
}
