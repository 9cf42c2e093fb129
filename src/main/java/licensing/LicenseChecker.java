/*
 * check always throws, whatever feature it is given; the call itself is the refusal, with the
 * feature's toString in the message.
 */
package licensing;

import license.Feature;
import license.LicenseException;

/**
 * The licence gate of the tool panels: a panel whose feature the licence does not grant is not
 * opened.
 */
public final class LicenseChecker {
    private LicenseChecker() {
    }

    public static void check(Feature feature) {
        throw new LicenseException("Your licence does not include the feature " + feature + ".");
    }
}
