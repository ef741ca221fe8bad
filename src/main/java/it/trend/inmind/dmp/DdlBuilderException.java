/*
 * Checked exception that DdlBuilder raises when parsing or rendering fails, carrying the
 * underlying cause.
 */
package it.trend.inmind.dmp;

public class DdlBuilderException extends Exception {
    
    public DdlBuilderException(Throwable cause) {
        super(cause);
    }

    public DdlBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    public DdlBuilderException(String message) {
        super(message);
    }

    public DdlBuilderException() {
    }

}
