/*
 * Three int constants, FIELD_0 through FIELD_2, equal to 0, 1 and 2.
 */
package app.constants;

public interface ReportFlags {
    int FIELD_0 = 0;
    int FIELD_1 = 1;
    int FIELD_2 = 2;
}
