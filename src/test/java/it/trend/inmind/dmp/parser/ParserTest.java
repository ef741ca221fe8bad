/*
 * Builds XML definitions from small string helpers and checks the table model that Parser returns.
 * Dimension tables come in document order, with the fact table last. The checks cover how fields
 * split into key and plain columns and how ids resolve to linked dimensions. Each rejected
 * definition must fail with its exact message.
 */
package it.trend.inmind.dmp.parser;

import static org.junit.jupiter.api.Assertions.*;

import it.trend.inmind.dmp.ParseException;
import it.trend.inmind.dmp.dm.Column;
import it.trend.inmind.dmp.dm.ColumnType;
import it.trend.inmind.dmp.dm.LinkColumn;
import it.trend.inmind.dmp.dm.Table;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ParserTest {

    static Parser parser(String xml) throws Exception {
        return new Parser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Always emits a description and a lunghezza element. An empty len gives an empty element,
     * which the rejection cases show is treated as zero length.
     */
    static String attribute(String column, String type, String len) {
        return "<attributo><descrizione>d</descrizione><destinazione><colonna>" + column
                + "</colonna><formato>" + type + "</formato><lunghezza>" + len
                + "</lunghezza></destinazione></attributo>";
    }

    static String dimension(String name, String refId, String key, String attributes) {
        return "<dimensione><nome_tabella>" + name + "</nome_tabella><ref_id>" + refId + "</ref_id><chiave>"
                + key + "</chiave><attributi>" + attributes + "</attributi></dimensione>";
    }

    static String definition(String outputType, String dimensions, String campi) {
        return "<schema><tipo_output>" + outputType + "</tipo_output><dimensioni>" + dimensions
                + "</dimensioni><fatto><nome_tabella>VENDITE</nome_tabella><campi>" + campi
                + "</campi></fatto></schema>";
    }

    /**
     * Every field built here has format ID, so the fact columns in these tests differ only by id,
     * aggregation and name.
     */
    static String campo(String id, String aggregation, String column) {
        return "<campo><id>" + id + "</id><funzione_aggregazione>" + aggregation
                + "</funzione_aggregazione><destinazione><colonna>" + column
                + "</colonna><formato>ID</formato></destinazione></campo>";
    }

    /**
     * The assertions compare ordered lists, so they rely on the sets iterating in insertion order.
     */
    static List<String> names(Set<Column> columns) {
        return columns.stream().map(Column::getName).toList();
    }

    @Test
    void readsDimensionsInOrderAndTheLinkedFactTableLast() throws Exception {
        // SUM makes ID_PRODOTTO a key column, while a blank or empty aggregation makes ID_ALTRO
        // and ID_NESSUNO plain columns. A known ref id (PRD) still links a plain column; the
        // unknown id XYZ leaves no link.
        Parser first = parser(definition("DB",
                dimension("CLIENTI", "CLI", attribute("COD_CLIENTE", "TX", "10"),
                        attribute("NOME", "TX", "40") + attribute("NATO", "DT", ""))
                + dimension("PRODOTTI", "PRD", attribute("COD_PRODOTTO", "TX", "15"), ""),
                "<collegamento><id>CLI</id><colonna>ID_CLIENTE</colonna><descrizione>c</descrizione></collegamento>"
                + campo("PRD", "SUM", "ID_PRODOTTO") + campo("PRD", " ", "ID_ALTRO")
                + campo("XYZ", "", "ID_NESSUNO")));
        // a second parser must not change what the first one reads
        parser(definition("DB", "", ""));
        // Tables are read only after the second parser has been created, so any state the two
        // parsers share would show up in these results.
        List<Table> tables = first.getTables();

        assertEquals(List.of("CLIENTI", "PRODOTTI", "VENDITE"), tables.stream().map(Table::getName).toList());
        Table clienti = tables.get(0);
        Table prodotti = tables.get(1);
        Table fact = tables.get(2);
        assertFalse(clienti.isFactTable());
        assertTrue(fact.isFactTable());
        assertEquals(List.of("COD_CLIENTE"), names(clienti.getKeyColumns()));
        assertEquals(List.of("NOME", "NATO"), names(clienti.getColumns()));
        assertEquals(ColumnType.TX, clienti.getKeyColumns().iterator().next().getType());

        assertEquals(List.of("ID_CLIENTE", "ID_PRODOTTO"), names(fact.getKeyColumns()));
        assertEquals(List.of("ID_ALTRO", "ID_NESSUNO"), names(fact.getColumns()));
        Column link = fact.getKeyColumns().iterator().next();
        assertInstanceOf(LinkColumn.class, link);
        assertEquals(ColumnType.ID, link.getType());
        // Length 10 matches the length declared for COD_CLIENTE, the key of the linked CLIENTI
        // table.
        assertEquals(10, link.getLen());
        assertSame(clienti, link.getLink());
        // Copying keeps the set's order, so index 0 is ID_ALTRO and index 1 is ID_NESSUNO.
        List<Column> plain = List.copyOf(fact.getColumns());
        assertSame(prodotti, plain.get(0).getLink());
        assertNull(plain.get(1).getLink());
    }

    @Test
    void rejectsABadDefinitionWithItsOwnMessage() {
        String fact = campo("X", "", "ID_X");
        // Each pair holds a definition that breaks one rule and its exact expected message. The
        // rules are: table name, column name (trailing underscore), unknown type, a type not
        // allowed for DB output, decimals above length, zero length for TX and NM, and a non-DB
        // output type.
        String[][] cases = {
            {definition("DB", dimension("1CLIENTI", "C", attribute("A", "TX", "5"), ""), fact),
                "Invalid table name '1CLIENTI', check schema definition"},
            {definition("DB", dimension("CLIENTI", "C", attribute("A_", "TX", "5"), ""), fact),
                "Invalid column name 'A_', check schema definition"},
            {definition("DB", dimension("CLIENTI", "C", attribute("A", "XX", "5"), ""), fact),
                "Invalid column type 'XX', check schema definition"},
            {definition("DB", dimension("CLIENTI", "C", attribute("A", "CMP", "5"), ""), fact),
                "Invalid column type 'CMP' for output type 'DB', check 'A' column"},
            {definition("DB", dimension("CLIENTI", "C", attribute("A", "NM", "2").replace(
                    "</destinazione>", "<decimali>3</decimali></destinazione>"), ""), fact),
                "Column length cannot be less than decimals, check 'A' column"},
            {definition("DB", dimension("CLIENTI", "C", attribute("A", "TX", ""), ""), fact),
                "Column length cannot be zero for TX and NM, check 'A' column"},
            {definition("DB", dimension("CLIENTI", "C", attribute("A", "NM", ""), ""), fact),
                "Column length cannot be zero for TX and NM, check 'A' column"},
            {definition("FILE", "", fact), "Invalid output type 'FILE', accepted only 'DB' output type"},
        };
        for(String[] c: cases) {
            // The expected message doubles as the failure text, so a case that does not throw
            // names itself.
            ParseException e = assertThrows(ParseException.class, () -> parser(c[0]).getTables(), c[1]);
            assertEquals(c[1], e.getMessage());
        }
    }
}
