/*
 * Fact-table link key: ID type, length 10, no decimals.
 */
package it.trend.inmind.dmp.dm;

public class LinkColumn extends Column {
    
    public LinkColumn() {
        setType(ColumnType.ID);
        setLen(10);
        setDecimals(0);
    }
    
}
