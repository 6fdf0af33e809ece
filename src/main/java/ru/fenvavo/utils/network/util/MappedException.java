package ru.fenvavo.utils.network.util;

/**
 * Wraps the exception that ended a request, together with a readable result string.
 */
public class MappedException extends Exception {

    private String resultString;

    public MappedException(Exception cause) {
        super(cause);
    }

    public MappedException(Throwable cause, String resultString) {
        super(cause);
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }
}
