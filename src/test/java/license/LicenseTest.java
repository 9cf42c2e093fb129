/*
 * Checks licence handling when no licence file is present. Each SettingsHolder product gets only
 * its demo features, with the watermark on. A licence whose signature does not verify is refused
 * with the signature error, and feature names are looked up without regard to case.
 */
package license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class LicenseTest {
    /** A License ends the process when it is collected, so the test keeps the ones it makes. */
    private static final java.util.List<License> kept = new java.util.ArrayList<>();

    @Test
    public void withoutLicenceFileTheProductGetsTheDemoFeaturesOnly() {
        // With no licence, PESDK keeps FILTER but not TRIM or WHITE_LABEL, and the watermark stays
        // on.
        assertTrue(SettingsHolder.PESDK.hasFeature(Feature.FILTER));
        assertFalse(SettingsHolder.PESDK.hasFeature(Feature.TRIM));
        assertFalse(SettingsHolder.PESDK.hasFeature(Feature.WHITE_LABEL));
        assertTrue(SettingsHolder.PESDK.isWatermarkEnabled());
        assertTrue(SettingsHolder.VESDK.hasFeature(Feature.COMPOSITION));
        assertFalse(SettingsHolder.VESDK.hasFeature(Feature.NO_EXPORT_TRACKING));
        // The UNKNOWN product is denied even FILTER, a feature that PESDK gets in demo mode.
        assertFalse(SettingsHolder.UNKNOWN.hasFeature(Feature.FILTER));
    }

    @Test
    public void licenceWithForgedSignatureIsRefused() {
        String json = "{\"owner\":\"Someone\",\"platform\":\"android\",\"api_token\":\"t\","
            + "\"enterprise_license\":true,\"version\":\"2.4\",\"domains\":[],"
            + "\"app_identifiers\":[\"com.ralnoto.veve\"],\"features\":[\"white_label\",\"trim\"],"
            + "\"signature\":\"AAAA\"}";
        License license = new License(json);
        kept.add(license);
        LicenseVerifier.VerificationResult result = new LicenseVerifier().verify(license);

        assertFalse(result.isValid());
        // startsWith is used because the message may carry further text after this first sentence.
        assertTrue(result.getErrorMessage().startsWith("The signature of your license is not valid."));
    }

    @Test
    public void featureNamesAreReadIgnoringCase() {
        // The lower-case "text_design" still resolves to TEXT_DESIGN.
        assertEquals(Feature.TEXT_DESIGN, Feature.fromName("text_design"));
        // An unknown name yields null rather than throwing.
        assertEquals(null, Feature.fromName("teleport"));
    }
}
