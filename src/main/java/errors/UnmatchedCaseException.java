package errors;

/**
 * A switch met a case that it doesn't handle.
 */
public class UnmatchedCaseException extends RuntimeException {
    public UnmatchedCaseException(String message) {
        super(message);
    }
}
