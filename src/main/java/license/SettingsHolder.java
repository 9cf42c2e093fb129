/*
 * Gives each product a License that is cached after the first load. getLicense reads the asset
 * once, builds a licence from the product when there is no file, and verifies a file licence,
 * throwing if it fails. Feature checks all go through that licence. fromContext picks the product
 * by probing for the video licence asset.
 */
package license;

import android.content.Context;

import java.io.IOException;

/**
 * The product a settings list is made for, and the licence of it. The licence is read once from
 * the asset "&lt;product&gt;_license" (for example "pesdk_license"); without that file the product
 * runs on the demo licence. A licence that fails the verification is refused.
 */
public enum SettingsHolder {
    /**
     * hasFeature tests product before anything else, so UNKNOWN answers false and never reaches
     * getLicense, which reads product.identifier.
     */
    PESDK(Product.PESDK), VESDK(Product.VESDK), UNKNOWN(null);

    private final Product product;
    /**
     * Null until getLicense first succeeds; it stays null if that call throws, so a later call
     * loads and verifies again.
     */
    private License license;

    SettingsHolder(Product product) {
        this.product = product;
    }

    /**
     * The licence of this product, loaded on first use.
     *
     * @throws LicenseException if the licence file fails the verification
     */
    synchronized License getLicense() {
        // The method is synchronized on the enum constant, so the null check and the assignment
        // act as one step and concurrent callers load at most once per constant.
        if (license == null) {
            String text;
            try {
                text = License.readAsset(product.identifier + "_license");
            } catch (IOException noLicenseFile) {
                text = null;
            }
            // Reached with null after the IOException above, or when readAsset itself gives null;
            // either way the product-built licence is used.
            if (text == null) {
                license = new License(product);
            } else {
                License fileLicense = new License(text);
                // A new verifier is built for each load, and the file licence is assigned only
                // after isValid, so a refused licence is never cached.
                LicenseVerifier.VerificationResult result = new LicenseVerifier().verify(fileLicense);
                if (!result.isValid()) {
                    // The verifier's message becomes the exception text; nothing was cached, so
                    // every later getLicense call reads and verifies the file again.
                    throw new LicenseException(result.getErrorMessage());
                }
                license = fileLicense;
            }
        }
        return license;
    }

    public boolean hasFeature(Feature feature) {
        // Short-circuits in order: no product gives false, then the licence must list this
        // product, then the feature; getLicense may throw from here.
        return product != null && getLicense().hasProduct(product) && getLicense().hasFeature(feature);
    }

    public boolean isEnabled(Feature feature) {
        return hasFeature(feature);
    }

    /** The licence watermark is drawn unless the licence has the white-label feature. */
    public boolean isWatermarkEnabled() {
        // Inverted check: any false from hasFeature, UNKNOWN included, keeps the watermark on.
        return !hasFeature(Feature.WHITE_LABEL);
    }

    /**
     * The product that the app is licensed for: the video editor where it ships a video editor
     * licence file, else the photo editor.
     */
    public static SettingsHolder fromContext(Context context) {
        try {
            // Opens the VESDK asset and closes it at once, only to test that it exists; its
            // content is not read here.
            context.getAssets().open(Product.VESDK.identifier + "_license").close();
            return VESDK;
        } catch (IOException noVideoLicence) {
            // Any IOException, not only a missing file, selects PESDK.
            return PESDK;
        }
    }

    public static SettingsHolder getLicenseType(Context context) {
        // Returns exactly what fromContext returns.
        return fromContext(context);
    }
}
