/*
 * Checks the PBKDF2 key derivation against known HMAC-SHA1 vectors, writing each derived key as
 * lower-case hex for comparison.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Pbkdf2KeyDerivationTest {

    /**
     * The salt is passed as bytes in the platform default charset, and the password is given
     * twice: in the params and as chars to deriveKey. Each byte prints as two hex digits, so a
     * 20-byte key gives 40 characters.
     */
    private static String derive(String password, String salt, int iterations, int length) {
        Pbkdf2Params params = new Pbkdf2Params("HmacSHA1", password, salt.getBytes(), iterations);
        StringBuilder hex = new StringBuilder();
        for (byte b : new Pbkdf2KeyDerivation(params).deriveKey(password.toCharArray(), length)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** RFC 6070 vectors: a chained second iteration, and a key of two blocks cut to 25 bytes. */
    @Test
    public void derivesTheRfc6070Keys() {
        assertEquals("ea600e44311f192490414fa62d3027f05da0c066", derive("password", "salt", 2, 20));
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
                derive("passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 25));
    }
}
