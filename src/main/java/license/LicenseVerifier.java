/*
 * Checks a parsed license in two steps and turns the outcome into a result object. The first step
 * rejects a license whose minimum SDK version is above the running one. Unless the license
 * bypasses checks, it also verifies a SHA256withRSA signature over the license's signed content
 * with an embedded public key. The second step requires the android platform and a matching app
 * identifier, and any LicenseException or SignatureException from either step becomes an invalid
 * result carrying a message.
 */
package license;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;

/**
 * Verifies a license using the {@link LicenseVerifier#verify(License)}-method.
 */
public final class LicenseVerifier {

    /**
     * Decodes the embedded Base64 X.509 data into an RSA public key, and returns null if the
     * algorithm or key spec is rejected.
     */
    private PublicKey loadPublicKey() {

        String publicKeyData = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApyrjkkhdA7Si3lEBqQLD\n8akWnd7jMCy7PQ5oKky4VDjHMFDR9cISLloI+X1bh/MJp71mdMWpYUfGl3A/Y3Og\n03iKJMlrtcchDaSBI7oB7Dmr9sFfRdCKL4CbVPFQuGy4qj37dpESg61TCr7Poj50\nFf7b2idrnqB6uq5K4OrPYJyxa2QgI6VmSBJmp34xOC6YvTNK4iu2OsWsMtW2GkaR\n0qD9Ge74ya4O354peaZGdaVvh01wJ7lT0eL0a6I8G5JzsfGRIZuavmzWb+fArGTW\n0rONuD8jnXRwfsgmWAKIQgQgAeiIF9Y09H/zSSf5eb/NMKctOXcQ6qTUTBqW111x\nBrhl5Ztmxs0SMNgMqxVP+9+tzsdomx4HucvF6GEwhtbmAB8hboWs/OjmmpvHnTUs\nLkMcu37eCXidh0A+zEVIotmuO/LQS2rUz/1FbvWj5BFdn2Bp2QU2gCmoV+rak/sx\nDFmc1jZTLsyD1foBAZ6uI7KIvaZ1NRx2cYYzzpUxH1fvk2bb4mnrZWcU0fALRJYP\n1OLkVMMmsb0SOkNHUkwUzWMzhGpnkX8E4qvSMnqQCuluqQ3e5+f+xp4gf58EhvV0\n2nqyQ+aSzxZsWDGlkUZG9GxRBAYPDkqQ7JGU/vWdjXu+FzsK3GbgjZTgKWSKvU3g\nOIpYWB/GJLdzcHYyuOGxGF8CAwEAAQ==";


        try {
            byte[] publicKeyEncoded = Base64.decode(publicKeyData, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyEncoded);
            return KeyFactory.getInstance("RSA").generatePublic(keySpec);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        } catch (InvalidKeySpecException exception) {
            exception.printStackTrace();
        }

        // The key could not be loaded
        return null;
    }

    private void validatePlatformAndBundle(License license) throws LicenseException {
        // The platform comparison ignores case.
        if (!license.getPlatform().equalsIgnoreCase("android")) {
            throw new LicenseException("The license that you specified is for another " +
                    "platform. Please download your license for the Android platform " +
                    "from your customer dashboard at https://www.licensing.example/login.");
        }

        // Demo licenses pass here because matchesAppIdentifier returns true when checks are
        // bypassed.
        if (!license.matchesAppIdentifier(AppContext.getAppIdentifier())) {
            throw new LicenseException("The bundle identifiers that you specified " +
                    "in your license file do not match the app's bundle identifier. Please " +
                    "update and redownload your license from your customer dashboard " +
                    "at https://www.licensing.example/login.");
        }
    }

    private void verifySignature(License license) throws LicenseException, SignatureException {

        try {
            // Runs before the bypass test, so it applies to every license, although demo licenses
            // carry a null minimum. If either version fails to parse, the exception is printed and
            // the check is skipped instead of failing the license.
            if (license.minimumSdkVersion != null &&
                    License.Version.parse(AppContext.getSdkVersion()).compareTo(License.Version.parse((license.minimumSdkVersion))) < 0) {
                throw new LicenseException("This license is designed for a newer version of the SDK");
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        // Demo licenses have no signature or signed content, so the whole cryptographic check must
        // stay behind this test.
        if (!license.isBypassChecks()) {
            PublicKey publicKey = loadPublicKey();

            String signatureString = license.getSignature();

            // Decoded with the default flags, after the license has already removed line breaks
            // from the signature.
            byte[] signature = Base64.decode(signatureString, Base64.DEFAULT);
            byte[] signedData = license.getSignedContent().getBytes();

            // Starts false, so any caught algorithm or key error ends in rejection below rather
            // than acceptance.
            boolean isSigned = false;

            try {
                Signature sig = Signature.getInstance("SHA256withRSA");
                sig.initVerify(publicKey);
                sig.update(signedData);
                isSigned = sig.verify(signature);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }

            if (!isSigned) {
                throw new LicenseException("The signature of your license is not valid. Please" +
                        " try to redownload your license from your customer dashboard at " +
                        "https://www.licensing.example/login.");
            }
        }
    }

    /**
     * Determines if a license is valid and corresponds to the SDKs platform and app identifier.
     *
     * @param license The license that is to be validated.
     * @return an <code>VerificationResult</code> object, which contains
     * whether or not the license is valid.
     */
    public VerificationResult verify(License license) {
        try {
            // The version and signature checks run before the platform and identifier checks, so a
            // bad signature is reported even when the platform is also wrong.
            verifySignature(license);
            validatePlatformAndBundle(license);
            return new VerificationResult(true, null, license.getApiToken());
        } catch (LicenseException e) {
            // The exception message reaches the caller through the result.
            return new VerificationResult(false, e.getMessage(), null);
        } catch (SignatureException e) {
            return new VerificationResult(false, "Signature of given license was invalid.", null);
        }
    }

    /**
     * Result holder; verify sets valid on every path, so isValid never unboxes a null for results
     * created there.
     */
    public class VerificationResult {

        String errorMessage;
        Boolean valid;

        VerificationResult(Boolean valid, String errorMessage, String apiToken) {
            this.valid = valid;
            this.errorMessage = errorMessage;
        }

        /**
         * Retrieves the error message on validation failure, if there was one.
         *
         * @return The <code>String</code> value of the error message.
         */
        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Retrieves whether or not the license used for validation was valid
         *
         * @return The <code>bool</code> value whether the validation was successful.
         */
        public boolean isValid() {
            // Unboxes the stored Boolean.
            return valid;
        }
    }
}
