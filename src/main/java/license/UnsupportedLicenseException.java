/*
 * A subtype of LicenseException, so existing handlers for that type also catch this one.
 */
package license;

/**
 * A licence of a format that this version can't read its features from.
 */
public class UnsupportedLicenseException extends LicenseException {
    public UnsupportedLicenseException(String message) {
        super(message);
    }
}
