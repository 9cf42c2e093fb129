/*
 * Another memberless abstract AuthScheme subtype, so schemes can be grouped by type.
 */
package app.auth;

public abstract class ServerAuthScheme extends AuthScheme {}
