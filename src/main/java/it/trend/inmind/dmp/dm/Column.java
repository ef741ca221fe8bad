/*
 * Mutable holder for one table column: its name, description, aggregation function, type, length,
 * decimals and the table it may refer to. Two columns are equal when their names are equal, so a
 * Set of columns keeps only one column per name. checkColumnName rejects a null or blank name by
 * throwing, then applies the table-name rule to the rest.
 */
package it.trend.inmind.dmp.dm;

import it.trend.inmind.dmp.ParseException;

/**
 * A table column. Equality and hash depend only on the name, as for Table; an ID column of the
 * fact table may be linked to the dimension table it refers to.
 */
public class Column {
    
    private String id;
    private String name;
    private String description;
    private String aggrFunction;
    private ColumnType type;
    /**
     * Length and decimals; for example, FIDO with length 9 and decimals 2 renders as NUMERIC(9,2)
     * on MSSQL. The parser rejects decimals above the length, and a zero length for TX and NM.
     */
    private int len;
    private int decimals;
    /**
     * Table this column refers to, or null; the parser sets it on fact-table columns whose id
     * matches a dimension's ref id.
     */
    private Table link;

    /**
     * Throws for a null or whitespace-only name; any other name gets whatever Table.checkTableName
     * returns, so the result may be false rather than an exception.
     */
    public static boolean checkColumnName(String columnName) throws ParseException {
        if(columnName == null || columnName.trim().length() <= 0) {
            throw new ParseException("Column name cannot be null or empty");
        }
        // columns follow the same name pattern as tables
        return Table.checkTableName(columnName);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAggrFunction() {
        return aggrFunction;
    }

    public void setAggrFunction(String aggrFunction) {
        this.aggrFunction = aggrFunction;
    }

    public ColumnType getType() {
        return type;
    }

    public void setType(ColumnType type) {
        this.type = type;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public Table getLink() {
        return link;
    }

    public void setLink(Table link) {
        this.link = link;
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing classes rather than using instanceof keeps a LinkColumn from equalling a plain
        // Column with the same name.
        if(obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Column other = (Column) obj;
        // Two columns with null names count as equal.
        return (this.name == null) ? (other.name == null) : this.name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // Hashes on the name alone, and uses 0 for a null name, so it agrees with equals.
        return this.name != null ? this.name.hashCode() : 0;
    }

}
