/*
 * Two int constants whose values are 0 and 100.
 */
package app.constants;

public interface SeverityLevels {
    int FIELD_0 = 0;
    int FIELD_1 = 100;
}
