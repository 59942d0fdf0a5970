/*
 * Low and high thresholds of 0 and 100, the same values as the other bound pairs.
 */
package app.constants;

public interface ThresholdConstants {
    int LOW_THRESHOLD = 0;
    int HIGH_THRESHOLD = 100;
}
