// Stands in for the Parse cloud SDK's error type.
package com.parse;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
