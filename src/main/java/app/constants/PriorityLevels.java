/*
 * Four int constants valued 0, 1, 525 and 1043, in increasing order.
 */
package app.constants;

public interface PriorityLevels {
    int FIELD_0 = 0;
    int FIELD_1 = 1;
    int FIELD_2 = 525;
    int FIELD_3 = 1043;
}
