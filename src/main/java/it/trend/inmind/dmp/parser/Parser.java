/*
 * Reads an XML schema definition into the list of tables DdlBuilder renders. The constructor
 * parses the stream at once with external entity and DTD loading turned off and keeps only the
 * root element. getTables then checks the output type, reads every dimension and the fact table,
 * and links fact ID columns to dimensions whose ref_id equals the column id. Dimensions come first
 * in document order, the fact table last.
 */
package it.trend.inmind.dmp.parser;

import it.trend.inmind.dmp.ParseException;
import it.trend.inmind.dmp.dm.Column;
import it.trend.inmind.dmp.dm.ColumnType;
import it.trend.inmind.dmp.dm.FactTable;
import it.trend.inmind.dmp.dm.OutputType;
import it.trend.inmind.dmp.dm.Table;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class Parser {

    private Element rootElement;
    
    public Parser(InputStream is) throws DocumentException {
        SAXReader reader = new SAXReader();
        // no external entities or DTDs are resolved while reading the schema definition
        try {
            // Features are set before read so they apply to this document; a reader lacking one
            // raises SAXException, reported as DocumentException.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch(SAXException ex) {
            throw new DocumentException("Unable to configure XML reader", ex);
        }
        Document document = reader.read(is);
        rootElement = document.getRootElement();
    }

    public List<Table> getTables() throws ParseException {
        
        if(rootElement == null) {
            throw new NullPointerException("Root element cannot be null");
        }
        String outputTypeText = rootElement.elementTextTrim("tipo_output");
        // A missing or blank output type throws NullPointerException, not ParseException;
        // DdlBuilder still wraps it as DdlBuilderException.
        if(outputTypeText == null || outputTypeText.trim().length() == 0) {
            throw new NullPointerException("Output type cannot be null or empty, check schema definition");
        }

        OutputType outputType;
        try {
            outputType = OutputType.valueOf(outputTypeText);
        } catch(IllegalArgumentException iae) {
            throw new ParseException("Invalid output type '" + outputTypeText
                    + "', check schema definition", iae);
        }
        
        // FILE parses as a valid value but is still rejected; only DB gets past this point.
        if(outputType != OutputType.DB) {
            throw new ParseException("Invalid output type '" + outputTypeText
                    + "', accepted only 'DB' output type");
        }
        
        List<Table> tables = new LinkedList<Table>();
        
        Iterator<Element> it = rootElement.element("dimensioni").elementIterator("dimensione");
        while(it.hasNext()) {
            tables.add(Table.readXml(it.next(), outputType));
        }

        Table factTable = FactTable.readXml(rootElement.element("fatto"), outputType);
        if(factTable != null) {            
            // Both key and plain columns are scanned, LinkColumns included since they are ID
            // typed. Example: a column with id "D1" is linked to the dimension whose ref_id is
            // "D1"; a null id links nothing.
            for(Column c: factTable.getAllColumns()) {
                if(c.getType() != ColumnType.ID) {
                    continue;
                }
                String id = c.getId();
                for(Table t: tables) {
                    String refId = t.getRefId();
                    if(id != null && refId != null && id.equals(refId)) {
                        c.setLink(t);
                    }
                }
            }
        }        
        
        // Appended last so the list order is dimensions, then fact table.
        tables.add(factTable);

        return tables;
    }

}
