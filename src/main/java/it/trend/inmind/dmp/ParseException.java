package it.trend.inmind.dmp;

/**
 * A checked exception for a schema definition that breaks the parsing rules.
 */
public class ParseException extends Exception {

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParseException(String message) {
        super(message);
    }

}
