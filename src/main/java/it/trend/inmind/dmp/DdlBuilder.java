/*
 * Turns an XML schema definition into DDL text by parsing it into tables and rendering them with
 * StringTemplate groups. Each build loads a main group and a per-database group from the classpath
 * and layers an optional customer group over them. It then renders the "tablesTemplate" template
 * with the parsed table list. Only the customer group text is kept between calls; every group is
 * rebuilt on each call.
 */
package it.trend.inmind.dmp;

import it.trend.inmind.dmp.dm.Table;
import it.trend.inmind.dmp.parser.Parser;

import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.STGroupString;

public class DdlBuilder {
    
    private static final Logger logger = LoggerFactory.getLogger(DdlBuilder.class);
    
    /**
     * Null when no customer text was given; only its text is read later.
     */
    private STGroupString customerSTG;
    /**
     * Classpath folder holding the template group files.
     */
    private String prefix = "it/trend/inmind/dmp/";
    private DbmsType dbmsType;
    
    /**
     * The database type is checked after the customer group is built, so a null type fails even
     * when the customer text is valid.
     */
    public DdlBuilder(String customerSTGtext, DbmsType dbmsType) {
        if(customerSTGtext != null) {
            this.customerSTG = new STGroupString(customerSTGtext);
        } else {
            if(logger.isInfoEnabled()) {
                logger.info("Customer STG not defined");
            }
        }
        if(dbmsType == null) {
            throw new NullPointerException("Dbms type cannot be null");
        }
        this.dbmsType = dbmsType;
    }

    public DdlBuilder(DbmsType dbmsType) {
        this(null, dbmsType);
    }
    
    public String buildDdl(InputStream schemaDefinition)
            throws DdlBuilderException {
        
        if(schemaDefinition == null) {
            throw new NullPointerException("Schema definition cannot be null");
        }
        
        String ddls = null;
        
        try {
            
            STGroup mainSTG = new STGroupFile(prefix + "ddlbuilder.stg");
            
            // File name comes from the lowercased enum name, e.g. ORACLE gives
            // it/trend/inmind/dmp/dbms/oracle.stg; the import lets dbms templates fall back to
            // main ones.
            STGroup dbmsSTG = new STGroupFile(prefix
                    + "dbms/" + dbmsType.toString().toLowerCase() + ".stg");
            dbmsSTG.importTemplates(mainSTG);
            if(logger.isDebugEnabled()) {
                logger.debug("dbms{" + dbmsType.toString() + "}");
            }
            
            STGroup effectiveSTG = dbmsSTG;
            if(customerSTG != null) {
                // The customer group sits on top, so its templates override both the dbms and the
                // main ones. It is made anew from its text on each call, like the other groups, so
                // the shared group does not collect one more dbms import per call.
                STGroup callCustomerSTG = new STGroupString(customerSTG.text);
                callCustomerSTG.importTemplates(dbmsSTG);
                effectiveSTG = callCustomerSTG;
                if(logger.isInfoEnabled()) {
                    logger.info("Customer STG defined");
                }
            }
            
            Parser parser = new Parser(schemaDefinition);
            
            List<Table> tables = parser.getTables();
            // An empty result gives null rather than an empty string, and the template is never
            // looked up.
            if(tables == null || tables.isEmpty()) {
                if(logger.isInfoEnabled()) {
                    logger.info("There are no table definitions for generate ddl");
                }
                return null;
            }
            ST st = effectiveSTG.getInstanceOf("tablesTemplate")
                    .add("tables", tables);
                
            ddls = st.render();
            
        } catch (Exception ex) {
            throw new DdlBuilderException("Unable to build ddl", ex);
        }
        
        return ddls;
    }

}
