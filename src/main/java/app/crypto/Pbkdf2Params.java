/*
 * Holds PBKDF2 settings: HMAC algorithm name, salt and iteration count. The salt array is kept and
 * returned by reference, so caller changes to it reach the derivation.
 */
package app.crypto;

public class Pbkdf2Params {

    protected String algorithm;
    protected String password;
    protected byte[] salt;
    protected int iterations;
    protected byte[] derivedKey;

    public Pbkdf2Params(String alg, String password, byte[] salt, int iterationCount) {
        this.algorithm = alg;
        this.password = password;
        this.salt = salt;
        this.iterations = iterationCount;
        this.derivedKey = null;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getIterations() {
        return iterations;
    }

    public byte[] getSalt() {
        return salt;
    }
}
