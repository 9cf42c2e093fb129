package app.auth;

import java.util.Arrays;

public class Credentials {
    private char[] password;
    private AuthScheme scheme;

    public Credentials(char[] password, AuthScheme scheme) {
        this.password = password;
        this.scheme = scheme;
    }

    public void clear() {
        if (this.getPassword() != null)
            Arrays.fill(this.getPassword(), '\u0000');
    }

    public char[] getPassword() {
        return this.password;
    }

    public AuthScheme getScheme() {
        return this.scheme;
    }
}
