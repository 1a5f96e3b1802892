/*
 * Adapts a JCA Mac for the requested algorithm name to MacFunction and turns the checked JCA
 * exceptions into RuntimeException. The same name selects the Mac and labels the SecretKeySpec,
 * and init must follow construction before any MAC is computed.
 */
package app.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class JcaHmac implements MacFunction {

    protected Mac mac;
    protected int macLength;
    protected String algorithm;

    public JcaHmac(String algorithm) {
        this.algorithm = algorithm;
        try {
            mac = Mac.getInstance(algorithm);
            // Cached at construction, so getMacLength needs no further call into the Mac.
            macLength = mac.getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getMacLength() {
        return macLength;
    }

    @Override
    public void init(byte[] key) {
        try {
            // A null or empty key makes SecretKeySpec throw IllegalArgumentException, which passes
            // through unwrapped.
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] doFinal(byte[] input) {
        // Mac.doFinal resets the Mac to its keyed state, which lets PBKDF2 call this repeatedly
        // under one key.
        return mac.doFinal(input);
    }

    public byte[] finish() {
        return mac.doFinal();
    }

    public void update(byte[] data, int offset, int length) {
        try {
            mac.update(data, offset, length);
        } catch (IllegalStateException e) {
            throw new RuntimeException(e);
        }
    }
}
