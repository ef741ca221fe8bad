/*
 * Command-line tool that parses a schema definition file and prints the DDL that DdlBuilder
 * renders for the named DBMS, optionally applying customer template text.
 */
import it.trend.inmind.dmp.DbmsType;
import it.trend.inmind.dmp.DdlBuilder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Prints the DDL of a schema definition: PrintDdl schema.xml MSSQL|DB2|ORACLE [customer.stg]
 */
public class PrintDdl {
    public static void main(String[] args) throws Exception {
        // The optional third argument is read whole as text; without it, null is passed to the
        // builder instead.
        String customerText = args.length > 2 ? Files.readString(Path.of(args[2])) : null;
        try(InputStream in = new FileInputStream(args[0])) {
            System.out.println(new DdlBuilder(customerText, DbmsType.valueOf(args[1])).buildDdl(in));
        }
    }
}
