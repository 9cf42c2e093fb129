/*
 * Parses an SDK license, given as JSON or as Base64-encoded JSON from a string resource or a
 * string, into read-only fields; a second constructor builds a demo license for one product
 * without any file. The parsing constructor first normalizes the text. It keeps everything before
 * the signature key as the signed content, reads the owner, platform, identifiers, expiry,
 * features and products, and derives the expired, expiring-soon and bypass flags from the current
 * time. The verifier then reads the getters and the query methods hasFeature, hasProduct and
 * matchesAppIdentifier, and checks the signature over the signed content. The nested Version type
 * parses and orders dotted version strings for feature defaults and minimum-version checks.
 */
package license;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable representation of the SDK license.
 */
public final class License {
    /**
     * Feature set granted by a demo license built for the photo product; the video set in the next
     * field adds trim, audio, video library and composition to these.
     */
    private static final Feature[] featuresPesdk = new Feature[]{
            Feature.TEXT,
            Feature.BRUSH,
            Feature.FOCUS,
            Feature.FRAME,
            Feature.MAGIC,
            Feature.CAMERA,
            Feature.FILTER,
            Feature.STICKER,
            Feature.OVERLAY,
            Feature.TRANSFORM,
            Feature.ADJUSTMENTS,
            Feature.TEXT_DESIGN,
            Feature.ALLOW_CUSTOM_ASSET};

    /**
     * Feature set for a demo license built for any value other than PESDK.
     */
    private static final Feature[] featuresVesdk = new Feature[]{
            Feature.TRIM,
            Feature.TEXT,
            Feature.BRUSH,
            Feature.FOCUS,
            Feature.FRAME,
            Feature.MAGIC,
            Feature.CAMERA,
            Feature.FILTER,
            Feature.STICKER,
            Feature.OVERLAY,
            Feature.TRANSFORM,
            Feature.ADJUSTMENTS,
            Feature.TEXT_DESIGN,
            Feature.AUDIO,
            Feature.VIDEO_LIBRARY,
            Feature.COMPOSITION,
            Feature.ALLOW_CUSTOM_ASSET
    };
    private final String signature;
    private final String[] domains;
    private final String owner;
    private final String platform;
    private final String apiToken;
    private final String[] appIdentifiers;
    private final Feature[] features;
    private final String sdkVersion;
    private final boolean enterpriseLicense;
    private final boolean expired;
    private final boolean expiringSoon;
    /**
     * True only for demo licenses, because the parsing constructor sets it false on every branch;
     * when true, the app identifier match and the signature check are skipped.
     */
    private final boolean bypassChecks;
    /**
     * The normalized license text with the signature member cut out; the verifier checks the
     * signature over exactly these characters.
     */
    private final String signedContent;
    /**
     * Null when the license names no minimum; package-visible so the verifier can compare it with
     * the running SDK version.
     */
    final String minimumSdkVersion;
    /**
     * Entries may be null, since the product lookup returns null for an unknown identifier.
     */
    private Product[] products;

    /**
     * Loads a License from a String resource.
     * <p>
     * NOTE: This does not verify if the License is valid.
     *
     * @param resourceId The id of the resource.
     * @throws LicenseException
     */
    License(int resourceId) throws LicenseException {
        // Delegates to the shared parser with the resource text, so both Base64 and JSON resources
        // are accepted.
        this(getStringResource(resourceId), true);
    }

    static String getStringResource(int id) {
        return AppContext.getContext().getString(id);
    }

    static String readAsset(String filename) throws IOException {
        // The buffer is sized from available() and filled by a single read, then decoded as UTF-8.
        InputStream inputStream = AppContext.getAppContext().getAssets().open(filename);
        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        inputStream.close();
        return new String(buffer, "UTF-8");
    }

    /**
     * Returns a text representation of the SignedContent.
     *
     * @param json The original License json.
     * @return The Signed Content.
     */
    private String stripSignature(String json) {
        final String searchString = "\"signature\"";

        // Position of the opening quote of the signature key.
        int signatureBeginPos = json.indexOf(searchString);

        if (signatureBeginPos >= 0) {
            // Step back one character so the separator before the signature key is removed as well
            signatureBeginPos = signatureBeginPos - 1;

            // The delete end is exclusive, so the final character, the closing brace, survives.
            // Example: {"a":1,"signature":"x"} becomes {"a":1}. Everything from the signature key
            // up to that brace is dropped, so the result equals the signed text only when
            // signature is the last member.
            int signatureEndPos = json.length() - 1;

            StringBuilder builder = new StringBuilder(json);
            builder.delete(signatureBeginPos, signatureEndPos);

            return builder.toString();
        }

        // Without a signature key the signed content is empty, and the constructor's read of
        // "signature" then fails with a JSON error.
        return "";
    }

    private String removeNewlines(String json) {
        // Base64 signatures may be wrapped over several lines; both line-break characters are
        // dropped so the decoder sees one run.
        return json.replace("\n", "").replace("\r", "");
    }

    final String getApiToken() {
        return apiToken;
    }

    /**
     * Determines if the License supports a specific Feature.
     *
     * @param feature the Feature which is toggled.
     * @return True if the license contains the feature.
     */
    final boolean hasFeature(Feature feature) {

        // An expired license still answers feature queries; it only logs the notice ten times on
        // each call.
        if (expired) {
            for (int i = 0; i < 10; i++) {
                Log.e("LicenseCheck", "Your trial license has expired. Please contact our sales staff at sales@licensing.example.");
            }
        }

        // An empty list means the JSON had no "features" key or an empty one, and this is treated
        // as an outdated license format rather than as having no features.
        if (features.length == 0) {
            throw new UnsupportedLicenseException("Please update your Licence version");
        }
        // Matching uses enum identity, so duplicates in the list do no harm.
        for (int i = 0; i < features.length; i++) {
            if (features[i] == feature) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if the License is valid for a specified product.
     *
     * @param product to check
     * @return True if the license supports the specified product.
     */
    final boolean hasProduct(Product product) {
        // Compared by identity, so a null entry never matches a real product.
        for (Product currentProduct : products) {
            if (product == currentProduct) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the License is valid for a specified app identifier.
     *
     * @param appIdentifier The app identifier.
     * @return True if the license supports the app identifier.
     */
    final boolean matchesAppIdentifier(String appIdentifier) {
        // Demo licenses have a null identifier list, so this early return must stay before the
        // loop.
        if (bypassChecks) {
            return true;
        }

        for (int i = 0; i < appIdentifiers.length; i++) {
            // The match ignores case and also accepts the identifier with ".test" appended: a
            // listed "com.app" matches both "COM.APP" and "com.app.test".
            if (appIdentifiers[i].equalsIgnoreCase(appIdentifier) || (appIdentifiers[i] + ".test").equalsIgnoreCase(appIdentifier)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        System.exit(0);
    }

    final String[] getDomains() {
        return domains;
    }

    final String getSignedContent() {
        return signedContent;
    }

    final String getPlatform() {
        return platform;
    }

    final String getSignature() {
        return signature;
    }

    final boolean isBypassChecks() {
        return bypassChecks;
    }

    /**
     * License to use for operation without license file.
     *
     * @param demoToken should be one of Product.PESDK or Product.VESDK
     */
    License(Product demoToken) {
        // Demo licenses have no signature or signed content. bypassChecks is true, so neither the
        // identifier list nor the signature is consulted, and the app's own identifier serves as
        // the API token.
        domains = new String[]{
                "https://api.licensing.example",
        };

        owner = "DEMO";
        signature = null;
        appIdentifiers = null;
        platform = "android";
        this.apiToken = AppContext.getAppIdentifier();
        signedContent = null;
        enterpriseLicense = false;
        expired = false;
        expiringSoon = false;
        bypassChecks = true;
        sdkVersion = "2.4";
        minimumSdkVersion = null;
        // Any value other than PESDK, including null, gets the video feature set.
        features = demoToken == Product.PESDK ? featuresPesdk : featuresVesdk;
        products = new Product[]{demoToken};
    }

    /**
     * Loads a License from a String.
     * <p>
     * NOTE: This does not verify if the License is valid.
     *
     * @param license The license as a JSON or Base64 String.
     * @throws LicenseException
     */
    License(String license) throws LicenseException {
        this(license, false);
    }

    // Internally used constructor
    private License(String license, boolean forceParse) throws LicenseException {
        // Input not starting with a brace is decoded as Base64. JSON containing line breaks has
        // every newline, carriage return and space removed, including those inside string values,
        // and the signed content is taken from that compacted text.
        license = license.trim();
        if(!license.startsWith("{")) {
            license = new String(Base64.decode(license, Base64.DEFAULT)).trim();
        } else if (license.indexOf("\n") >= 0) {
            license = license.replace("\n", "").replace("\r", "").replace(" ", "");
        }

        try {

            // Runs on the normalized string before parsing, so the signed bytes match the
            // compacted text above.
            signedContent = stripSignature(license);

            JSONObject jsonObject = new JSONObject(license);

            signature = removeNewlines(jsonObject.getString("signature"));

            JSONArray domainArray = jsonObject.getJSONArray("domains");
            domains = new String[domainArray.length()];

            for (int i = 0; i < domains.length; i++) {
                domains[i] = domainArray.getString(i);
            }

            owner = jsonObject.getString("owner");

            // A license without a version field counts as 2.0, which later earns the extra
            // features granted below 2.4.
            sdkVersion = jsonObject.has("version") ? jsonObject.getString("version") : "2.0";

            platform = jsonObject.getString("platform");

            apiToken = jsonObject.getString("api_token");

            enterpriseLicense = jsonObject.getBoolean("enterprise_license");

            minimumSdkVersion = jsonObject.has("minimum_sdk_version") ? jsonObject.getString("minimum_sdk_version") : null;

            JSONArray appIdentifierArray = jsonObject.getJSONArray("app_identifiers");
            appIdentifiers = new String[appIdentifierArray.length()];

            for (int i = 0; i < appIdentifierArray.length(); i++) {
                appIdentifiers[i] = appIdentifierArray.getString(i);
            }

            // A missing or null expires_at means no expiry: Long.MAX_VALUE is never below the
            // current time, and subtracting two days from it cannot overflow.
            long expiresAtSeconds = Long.MAX_VALUE;
            if (jsonObject.has("expires_at")
                    && !jsonObject.isNull("expires_at")) {
                expiresAtSeconds = jsonObject.getLong("expires_at");
            }
            // Seconds since the epoch, the same unit as expires_at.
            long timeNow = new Date().getTime() / 1000;

            if (expiresAtSeconds < timeNow) {
                expired = true;
                expiringSoon = false;
                bypassChecks = false;
            } else {
                expired = false;

                // Warn when the license expires within the next two days
                if (expiresAtSeconds - (2 * 86400) < timeNow) {
                    expiringSoon = true;
                    bypassChecks = false;

                    final long expiresAt = expiresAtSeconds;
                    // Posted to the main looper so the Toast is shown on the UI thread, whichever
                    // thread parses the license.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            // The seconds value is multiplied by 1000 because Date takes
                            // milliseconds.
                            Toast.makeText(AppContext.getContext(), "Your PESDK license expire soon at: " + new Date(expiresAt * 1000).toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    expiringSoon = false;
                    bypassChecks = false;
                }
            }

            Feature[] extraFeatures;
            try {
                // License versions below 2.4.0 get implicit extra features. For example, "2.3"
                // compares below 2.4.0 and gets ALLOW_CUSTOM_ASSET and WHITE_LABEL, plus
                // NO_EXPORT_TRACKING for enterprise licenses.
                if (Version.parse(sdkVersion).compareTo(new Version(2, 4, 0)) < 0) {
                    if (enterpriseLicense) {
                        extraFeatures = new Feature[]{Feature.NO_EXPORT_TRACKING, Feature.ALLOW_CUSTOM_ASSET, Feature.WHITE_LABEL};
                    } else {
                        extraFeatures = new Feature[]{Feature.ALLOW_CUSTOM_ASSET, Feature.WHITE_LABEL};
                    }
                } else {
                    extraFeatures = new Feature[]{};
                }
            } catch (ParseException exception) {
                extraFeatures = new Feature[]{};
            }

            if (jsonObject.has("features")) {
                JSONArray featureArray = jsonObject.getJSONArray("features");

                // Listed features come first, and the implicit extras are appended after them.
                features = new Feature[extraFeatures.length + featureArray.length()];

                for (int i = 0; i < featureArray.length(); i++) {
                    features[i] = Feature.fromName(featureArray.getString(i));
                }

                //Add non backward compatible features.
                System.arraycopy(extraFeatures, 0, features, featureArray.length(), extraFeatures.length);

            } else {
                // Leaves the list empty, which makes hasFeature throw on every call.
                features = new Feature[]{};
            }

            try {
                if (jsonObject.has("products")) {
                    JSONArray productArray = jsonObject.getJSONArray("products");
                    products = new Product[productArray.length()];

                    for (int i = 0; i < productArray.length(); i++) {
                        products[i] = Product.fromIdentifier(productArray.getString(i));
                    }
                } else {
                    // A license without a product list covers the photo product only, and any
                    // failure while reading the list falls back to the same default.
                    products = new Product[]{Product.PESDK};
                }
            } catch (Exception exception) {
                products = new Product[]{Product.PESDK};
            }
        } catch (JSONException exception) {
            // Every JSON failure, including a missing required key such as owner, platform,
            // api_token, enterprise_license, domains or app_identifiers, surfaces as a
            // LicenseException.
            throw new LicenseException("The license file could not be parsed.", exception);
        }
    }

    /**
     * Dotted version of up to three numeric parts, ordered by major, then minor, then patch.
     */
    static class Version implements Comparable<Version> {

        int major;
        int minor;
        int patch;

        /**
         * The pattern always has three groups, and the minor and patch groups may match empty
         * text.
         */
        private static Pattern VERSION_PATTERN = Pattern.compile("([0-9]+)[.]?([0-9]*)[.]?([0-9]*)");

        Version(int major, int minor, int patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        static Version parse(String input) throws ParseException {
            // find() takes the first run of digits anywhere in the input, so "v2.4.1" parses as 2,
            // 4, 1.
            Matcher matcher = VERSION_PATTERN.matcher(input);
            try {
                if (matcher.find()) {
                    MatchResult match = matcher.toMatchResult();

                    // groupCount() is always 3 for this pattern, so the fallback literals are not
                    // reached; only the captured digit text matters.
                    String major = match.groupCount() >= 1 ? match.group(1) : "1";
                    String minor = match.groupCount() >= 2 ? match.group(2) : "0";
                    String patch = match.groupCount() >= 3 ? match.group(3) : "0";

                    // The "0" prefix turns an empty group into 0, so "2.3" gives 2.3.0, and "012"
                    // still reads as 12. A group too large for an int throws, the stack trace is
                    // printed, and the method ends in the ParseException below.
                    return new Version(
                            Integer.parseInt("0" + major),
                            Integer.parseInt("0" + minor),
                            Integer.parseInt("0" + patch)
                    );
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Reached when no digits are found or a number could not be parsed.
            throw new ParseException("Version string \"" + input + "\" is not in SemVersion Format", 0);
        }

        @Override
        public int compareTo(Version version) {
            if (this.major < version.major) {
                return -1;
            } else if (this.major > version.major) {
                return 1;
            } else {
                if (this.minor < version.minor) {
                    return -1;
                } else if (this.minor > version.minor) {
                    return 1;
                } else {
                    if (this.patch < version.patch) {
                        return -1;
                    } else if (this.patch > version.patch) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }
}
