/*
 * Output targets named by "tipo_output"; they decide which column formats are valid.
 */
package it.trend.inmind.dmp.dm;

public enum OutputType {
    DB,
    FILE
}
