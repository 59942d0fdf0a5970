/*
 * BASE_OFFSET and MAX_OFFSET span 0 to 100, the same values as the other bound pairs.
 */
package app.constants;

public interface OffsetConstants {
    int BASE_OFFSET = 0;
    int MAX_OFFSET = 100;
}
