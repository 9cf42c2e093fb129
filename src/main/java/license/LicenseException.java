/*
 * Unchecked, so licence failures pass up through callers without throws clauses; the two-argument
 * form keeps the underlying cause.
 */
package license;

/**
 * A licence that can't be read or doesn't pass the verification.
 */
public class LicenseException extends RuntimeException {
    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
