/*
 * A checked exception with a fixed message, so callers must catch or declare it.
 */
package errors;

/**
 * Raised when an account call needs a login (or a stored activation) that is not there.
 */
public class NotLoggedInException extends Exception {
    public NotLoggedInException() {
        super("Not logged in");
    }
}
