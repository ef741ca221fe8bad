/*
 * Models a parsed table, either a dimension or the fact table, and builds it from schema XML.
 * readXml validates the table name, then builds key columns from "chiave" and plain columns from
 * "attributi" through getColumnFromDestinationElement. That helper checks each column's name,
 * format and sizes against the output type. Columns live in insertion-ordered sets, so DDL keeps
 * document order, and getAllColumns puts keys before plain columns. Tables compare by name only.
 */
package it.trend.inmind.dmp.dm;

import it.trend.inmind.dmp.ParseException;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Element;

public class Table {
    
    /**
     * Reference id that the parser matches against fact-table ID column ids to link them to this
     * table.
     */
    private String refId;
    private String name;
    private String description;
    private Set<Column> keyColumns;
    private Set<Column> columns;
    private boolean factTable;
    private static final String SURROGATE_KEY_NAME = "ID";

    /**
     * 
     * @return the surrogate key name 
     * (i.e. for DBMS the primary key name), null for a fact table
     */
    public String getSurrogateKeyName() {
        // Dimensions always report "ID"; the value depends only on the fact flag, not on the
        // columns.
        return isFactTable() ? null : SURROGATE_KEY_NAME;
    }
    
    public Table() {
        // LinkedHashSet keeps columns in the order they are read, which is the order they reach
        // the template.
        this.keyColumns = new LinkedHashSet<Column>();
        this.columns = new LinkedHashSet<Column>();
    }

    /**
     * 
     * @param e
     * @param outputType
     * @return
     * @throws ParseException
     */
    public static Table readXml(Element e, OutputType outputType)
            throws ParseException {
        Table table = new Table();
        
        String tablename =  e.elementTextTrim("nome_tabella");
                
        boolean b = Table.checkTableName(tablename);
        if(!b) {
            throw new ParseException("Invalid table name '" + tablename 
                + "', check schema definition");
        }
        table.setName(tablename);
        // Read only for dimensions; FactTable.readXml never sets it.
        table.setRefId(e.elementTextTrim("ref_id"));
        
        // A missing "chiave" or "attributi" element makes element() return null and the iteration
        // fail with NullPointerException.
        Element chiavi = e.element("chiave");        
        Iterator<Element> it = chiavi.elementIterator("attributo");
        while(it.hasNext()) {
            Element attrEl = it.next();
            Column c = Table.getColumnFromDestinationElement(attrEl.element("destinazione"), outputType);
            c.setDescription(attrEl.elementTextTrim("descrizione"));
            
            table.addKeyColumn(c);
        }
        
        Element attributi = e.element("attributi");
        it = attributi.elementIterator("attributo");
        while(it.hasNext()) {
            Element attrEl = it.next();
            Column c = getColumnFromDestinationElement(attrEl.element("destinazione"), outputType);
            c.setDescription(attrEl.elementTextTrim("descrizione"));
            
            table.addColumn(c);
        }
        
        return table;
    }
    
    public static boolean checkTableName(String tableName) throws ParseException{
        // Null or blank names throw instead of returning false, so callers see the more specific
        // message.
        if(tableName == null || tableName.trim().length() <= 0) {
            throw new ParseException("Table name cannot be null or empty");
        }
        
        // first character is alpha
        // each following character can be alpha, numeric, underscore
        // no spaces
        String sRegexTableName = "^[a-zA-Z]([a-zA-Z0-9_]*[a-zA-Z0-9])?$";
        Pattern pRegexTableName = Pattern.compile(sRegexTableName);
        Matcher m = pRegexTableName.matcher(tableName);
        if(m.matches()) {
            return true;
        }
        return false;
    }

    public static Column getColumnFromDestinationElement(Element destEl, OutputType outputType)
            throws ParseException{
        Column c = new Column();
        
        String columnName = destEl.elementTextTrim("colonna");
        boolean b = Column.checkColumnName(columnName);
        if(!b) {
            throw new ParseException("Invalid column name '" + columnName
                    + "', check schema definition");
        }
        c.setName(columnName);
        
        // An unknown format name becomes a ParseException naming the bad text.
        String columnTypeText = destEl.elementTextTrim("formato");
        ColumnType columnType;
        try {
            columnType = ColumnType.valueOf(columnTypeText);
        } catch(IllegalArgumentException iae) {
            throw new ParseException("Invalid column type '" + columnTypeText
                    + "', check schema definition", iae);
        }
        
        // check column type for output type
        boolean isValidColumnType = false;
        // Example: format TXS with output DB fails here because TXS is built with db false.
        switch(outputType) {
            case DB:
                isValidColumnType = columnType.isDbColumnType();
                break;
            case FILE:
                isValidColumnType = columnType.isFileColumnType();
                break;
        }
        if(!isValidColumnType) {
            throw new ParseException("Invalid column type '" + columnTypeText
                    + "' for output type '" + outputType.toString()
                    + "', check '" + c.getName() + "' column");
        }
        
        c.setType(columnType);
        
        String s;
        
        // Length and decimals are set only when present and non-blank; otherwise the new Column
        // keeps its starting values. Non-numeric text throws NumberFormatException, which is not
        // wrapped.
        s = destEl.elementTextTrim("lunghezza");
        if(s != null && s.trim().length() != 0) {
            c.setLen(Integer.parseInt(s));
        }
        
        s = destEl.elementTextTrim("decimali");
        if(s != null && s.trim().length() != 0) {
            c.setDecimals(Integer.parseInt(s));
        }
        
        // Example: lunghezza 5 with decimali 7 is rejected; 7 with 2 passes.
        if(c.getLen() < c.getDecimals()) {
            throw new ParseException("Column length cannot be less than decimals, check '" + c.getName() + "' column");
        }
        // Only TX and NM require a positive length here; other formats pass this check with any
        // length.
        if((c.getLen() <= 0)
                && (c.getType() == ColumnType.TX || c.getType() == ColumnType.NM)) {
            throw new ParseException("Column length cannot be zero for TX and NM, check '" + c.getName() + "' column");
        }
        return c;
    }

    public boolean isFactTable() {
        return factTable;
    }

    public void setFactTable(boolean factTable) {
        this.factTable = factTable;
    }
    
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public Set<Column> getColumns() {
        return columns;
    }    
    
    public boolean addColumn(Column column) {
        return columns.add(column);
    }

    public Set<Column> getKeyColumns() {
        return keyColumns;
    }

    public boolean addKeyColumn(Column keyColumn) {
        return keyColumns.add(keyColumn);
    }
    
    public Set<Column> getAllColumns() {
        // Returns a new set, so adding to it leaves the table unchanged; keys come first.
        Set<Column> r = new LinkedHashSet<Column>(keyColumns);
        r.addAll(columns);
        return r;
    }

    /**
     * Two tables are equal if have the same name
     * @param obj
     * @return <CODE>true</CODE> if this table is equal to <CODE>obj</CODE>.
     *          <CODE>false<CODE> in other case.
     */
    @Override
    public boolean equals(Object obj) {
        
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Table other = (Table) obj;
        // Columns, refId and fact flag are ignored, so two tables with one name are equal; two
        // unnamed tables are equal too.
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Example: name "X" gives 11 * 3 + 88 = 121; a null name gives 33.
        hash = 11 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }

}
