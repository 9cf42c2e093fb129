package app.auth;

/**
 * Base class for authentication schemes.
 */
public abstract class AuthScheme {
    /**
     * Returns whether this scheme applies to the given component.
     * @param info the component to check
     * @return true if the scheme applies, false if not.
     */
    public abstract boolean matches(ComponentInfo info);

    /**
     * Returns the credentials this scheme provides for the given component.
     * @param info the component to authenticate for
     */
    public abstract Credentials getCredentials(ComponentInfo info);
}
