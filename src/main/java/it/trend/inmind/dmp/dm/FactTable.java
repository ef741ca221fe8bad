/*
 * Reads the "fatto" element into a Table flagged as fact table, taking its name and walking the
 * "campi" children in order. Children named like "campo" become typed columns; those named like
 * "collegamento" become LinkColumns that are always keys.
 */
package it.trend.inmind.dmp.dm;

import it.trend.inmind.dmp.ParseException;

import java.util.Iterator;

import org.dom4j.Element;

public class FactTable extends Table {
    
    /**
     * Returns a plain Table with the fact flag set, not a FactTable instance, so callers rely on
     * isFactTable().
     */
    public static Table readXml(Element e, OutputType outputType) throws ParseException {
        Table t = new Table();
        
        String tablename =  e.elementTextTrim("nome_tabella");
        boolean b = checkTableName(tablename);
        if(!b) {
            throw new ParseException("Invalid table name '" + tablename 
                + "', check schema definition");
        }
        t.setName(tablename);
        
        t.setFactTable(true);
        
        Element campiEl = e.element("campi");
        
        Iterator<Element> it = campiEl.elementIterator();
        while(it.hasNext()) {
            Element campoEl = it.next();
            String nodeName = campoEl.getName();
            // Uses contains, not equals, so any child whose name includes "campo" matches, and a
            // name holding both words goes through both branches.
            if(nodeName.contains("campo")) {
                Column c = Table.getColumnFromDestinationElement(campoEl.element("destinazione"), outputType);
                c.setId(campoEl.elementTextTrim("id"));
                c.setDescription(campoEl.elementTextTrim("descrizione"));
                String aggrFunction = campoEl.elementTextTrim("funzione_aggregazione");
                c.setAggrFunction(aggrFunction);
                // Absent or whitespace-only aggregation text counts as no function, e.g. an ID
                // column with an empty funzione_aggregazione goes to the plain columns.
                boolean af = (aggrFunction != null && aggrFunction.trim().length() != 0);
                // è una chiave? se si, l'ID e ha funzione aggregazione?
                if(c.getType() == ColumnType.ID && af) {
                    t.addKeyColumn(c);
                } else {
                    t.addColumn(c);
                }
            }
            if(nodeName.contains("collegamento")) {
                // Link entries carry only name, id and description; type, length and decimals come
                // from LinkColumn's fixed defaults.
                LinkColumn c = new LinkColumn();
                c.setName(campoEl.elementTextTrim("colonna"));                
                c.setId(campoEl.elementTextTrim("id"));
                c.setDescription(campoEl.elementTextTrim("descrizione"));
                t.addKeyColumn(c);
            }
        }
        
        return t;
    }
}
