/*
 * Unchecked exception that carries only a message.
 */
package sasc.iso7816;

public class SmartCardException extends RuntimeException {

    public SmartCardException(String message) {
        super(message);
    }
}
