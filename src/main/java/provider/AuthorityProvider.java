/*
 * A single getter that returns that authority string.
 */
package provider;

/**
 * Implemented by the application: the authority its content provider is declared under.
 */
public interface AuthorityProvider {
  String getProviderAuthority();
}
