/*
 * Unchecked exception carrying the message of a failed dynamic DNS update.
 */
package app.dyndns;

public class UpdateException extends RuntimeException {

    public UpdateException(String message) {
        super(message);
    }
}
