/*
 * Another 0 and 100 pair; nothing here makes MIN_LIMIT stay below MAX_LIMIT.
 */
package app.constants;

public interface LimitConstants {
    int MIN_LIMIT = 0;
    int MAX_LIMIT = 100;
}
