/*
 * Wraps an X.509 public key by decoding the given data into key parameters once, at construction.
 * getEncoded rebuilds the encoding from those parameters on each call, and equality and hashing
 * use only the algorithm code and the key bytes.
 */
package app.keys;

import java.io.IOException;
import java.security.PublicKey;

import arrays.ByteArrays;
import keycodec.PublicKeyDecoder;
import keycodec.PublicKeyEncoder;
import keyparams.AlgorithmNames;
import keyparams.PublicParams;
import x509.PublicKeyData;

/**
 * Public key held as decoded key parameters, encoded in X.509 format.
 */
public class X509PublicKey implements PublicKey {
    private transient PublicParams keyParams;

    public X509PublicKey(PublicKeyData der) throws IOException {
        load(der);
    }

    private void load(PublicKeyData der) throws IOException {
        // A decode failure propagates as an IOException out of the constructor, and the cast fails
        // if the decoder returns anything other than PublicParams.
        keyParams = (PublicParams) PublicKeyDecoder.decode(der);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof X509PublicKey) {
            X509PublicKey other = (X509PublicKey) obj;
            if (this.keyParams.getAlgorithmCode() == other.keyParams.getAlgorithmCode() &&
                ByteArrays.equal(this.keyParams.getKeyData(), other.keyParams.getKeyData())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getAlgorithm() {
        return AlgorithmNames.nameOf(keyParams.getAlgorithmCode());
    }

    @Override
    public byte[] getEncoded() {
        try {
            // Returns null instead of throwing when encoding fails, so callers must check.
            return PublicKeyEncoder.encode(keyParams).getEncoded();
        } catch (IOException ioe) {
            return null;
        }
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public int hashCode() {
        // Uses the same formula as the private key class, so hashCode stays consistent with
        // equals.
        return keyParams.getAlgorithmCode() +
            37 * ByteArrays.hash(keyParams.getKeyData());
    }
}
