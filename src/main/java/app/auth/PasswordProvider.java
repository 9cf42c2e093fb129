/*
 * Abstract source of a PasswordAuthentication; subclasses decide how credentials are obtained.
 */
package app.auth;

import java.net.PasswordAuthentication;

public abstract class PasswordProvider {
    protected PasswordProvider() {
    }

    public abstract PasswordAuthentication getPasswordAuthentication();
}
