/*
 * Wraps a PKCS#8 private key: the constructor decodes the given data into key parameters and keeps
 * its attribute set, and getEncoded re-encodes both on each call. Equality and hashing use only
 * the algorithm code and the raw key bytes.
 */
package app.keys;

import java.io.IOException;
import java.security.PrivateKey;

import arrays.ByteArrays;
import asn1.AttributeSet;
import keycodec.PrivateKeyDecoder;
import keycodec.PrivateKeyEncoder;
import keyparams.AlgorithmNames;
import keyparams.PrivateParams;
import pkcs8.PrivateKeyData;

/**
 * Private key held as decoded key parameters, encoded in PKCS#8 format.
 */
public class Pkcs8PrivateKey implements PrivateKey {
    private transient PrivateParams keyParams;
    private transient AttributeSet algorithmId;

    public Pkcs8PrivateKey(PrivateKeyData der) throws IOException {
        load(der);
    }

    private void load(PrivateKeyData der) throws IOException {
        // Kept for re-encoding in getEncoded().
        algorithmId = der.getAttributes();
        keyParams = (PrivateParams) PrivateKeyDecoder.decode(der);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof Pkcs8PrivateKey) {
            Pkcs8PrivateKey other = (Pkcs8PrivateKey) obj;
            // Two keys are equal when the algorithm code and key bytes match; the stored attribute
            // set is not compared.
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
            // Re-encodes on every call, and an encoding failure yields null instead of an
            // exception, so callers must check.
            return PrivateKeyEncoder.encode(keyParams, algorithmId).getEncoded();
        } catch (IOException ioe) {
            return null;
        }
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public int hashCode() {
        // Uses the same two inputs as equals, which keeps the two consistent; for example, code 3
        // with a byte hash of 10 gives 3 + 370 = 373.
        return keyParams.getAlgorithmCode() +
            37 * ByteArrays.hash(keyParams.getKeyData());
    }
}
