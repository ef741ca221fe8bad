/*
 * Target database kinds; the lowercased name selects the dbms template file.
 */
package it.trend.inmind.dmp;

public enum DbmsType {
    MSSQL,
    DB2,
    ORACLE;
}
