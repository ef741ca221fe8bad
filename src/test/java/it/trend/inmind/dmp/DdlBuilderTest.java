/*
 * Runs DdlBuilder on one fixed definition and checks the output against a shared format string,
 * filled with each DBMS's type names. Also checks that customer template text replaces a built-in
 * type, and that a bad definition fails with a DdlBuilderException whose cause is the parser's
 * ParseException.
 */
package it.trend.inmind.dmp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class DdlBuilderTest {

    /**
     * One dimension CLIENTI with ref id CLI, key CODICE and attributes of types DT, NM and BL. It
     * also has a fact VENDITE linked to CLI and one summed DC field.
     */
    static final String DEFINITION = """
        <schema><tipo_output>DB</tipo_output><dimensioni><dimensione>
          <nome_tabella>CLIENTI</nome_tabella><ref_id>CLI</ref_id>
          <chiave><attributo><destinazione><colonna>CODICE</colonna><formato>TX</formato>
            <lunghezza>8</lunghezza></destinazione></attributo></chiave>
          <attributi>
            <attributo><destinazione><colonna>NATO</colonna><formato>DT</formato></destinazione></attributo>
            <attributo><destinazione><colonna>FIDO</colonna><formato>NM</formato><lunghezza>9</lunghezza>
              <decimali>2</decimali></destinazione></attributo>
            <attributo><destinazione><colonna>ATTIVO</colonna><formato>BL</formato></destinazione></attributo>
          </attributi>
        </dimensione></dimensioni>
        <fatto><nome_tabella>VENDITE</nome_tabella><campi>
          <collegamento><id>CLI</id><colonna>ID_CLIENTE</colonna></collegamento>
          <campo><id>Q</id><funzione_aggregazione>SUM</funzione_aggregazione>
            <destinazione><colonna>QUANTITA</colonna><formato>DC</formato></destinazione></campo>
        </campi></fatto></schema>
        """;

    /**
     * Positional slots: 1 is the ID type, then TX, DT, NM, BL and DC. Slot 1 appears twice because
     * the fact's link column ID_CLIENTE shares the dimension ID's type. The expected text shows
     * the dimension gaining an ID primary key, with its declared key CODICE made UNIQUE.
     */
    static final String DDL = """
        CREATE TABLE CLIENTI (
            ID %1$s NOT NULL,
            CODICE %2$s(8) NOT NULL,
            NATO %3$s,
            FIDO %4$s(9,2),
            ATTIVO %5$s,
            PRIMARY KEY (ID),
            UNIQUE (CODICE)
        );

        CREATE TABLE VENDITE (
            ID_CLIENTE %1$s NOT NULL,
            QUANTITA %6$s,
            PRIMARY KEY (ID_CLIENTE),
            FOREIGN KEY (ID_CLIENTE) REFERENCES CLIENTI (ID)
        );""";

    /**
     * Feeds the definition to the builder as UTF-8 bytes.
     */
    static String build(DdlBuilder builder, String definition) throws DdlBuilderException {
        return builder.buildDdl(new ByteArrayInputStream(definition.getBytes(StandardCharsets.UTF_8)));
    }

    @ParameterizedTest
    @CsvSource({
        "MSSQL, INT, VARCHAR, DATETIME, NUMERIC, BIT, FLOAT",
        "DB2, INTEGER, VARCHAR, TIMESTAMP, DECIMAL, SMALLINT, DOUBLE",
        "ORACLE, NUMBER(10), VARCHAR2, DATE, NUMBER, NUMBER(1), BINARY_DOUBLE",
    })
    void rendersTheDdlOfEachDbms(DbmsType dbms, String id, String tx, String dt, String nm, String bl, String dc)
            throws Exception {
        // For example, the ORACLE row expects lines such as "ID NUMBER(10) NOT NULL" and "FIDO
        // NUMBER(9,2)".
        assertEquals(DDL.formatted(id, tx, dt, nm, bl, dc), build(new DdlBuilder(dbms), DEFINITION));
    }

    @Test
    void customerTemplatesOverrideTheBuiltInOnes() throws Exception {
        // Only TX is redefined, so CODICE renders as NVARCHAR(8) through column.len, while the
        // other types keep the MSSQL built-ins.
        String customer = "TX(column) ::= \"NVARCHAR(<column.len>)\"\n";
        assertEquals(DDL.formatted("INT", "NVARCHAR", "DATETIME", "NUMERIC", "BIT", "FLOAT"),
                build(new DdlBuilder(customer, DbmsType.MSSQL), DEFINITION));
    }

    @Test
    void aBadDefinitionFailsWithTheParseException() {
        DdlBuilderException e = assertThrows(DdlBuilderException.class,
                () -> build(new DdlBuilder(DbmsType.DB2), DEFINITION.replace("NATO", "1NATO")));
        assertInstanceOf(ParseException.class, e.getCause());
        assertEquals("Invalid column name '1NATO', check schema definition", e.getCause().getMessage());
    }
}
