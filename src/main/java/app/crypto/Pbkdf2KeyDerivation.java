/*
 * Derives a key from a password with PBKDF2, using the HMAC named in the params as the
 * pseudorandom function. deriveKey keys the MAC with the password bytes. deriveBlocks then
 * computes one MAC-length block per needed chunk, XOR-folding an iterated MAC chain seeded with
 * salt plus block number, and trims the joined result.
 */
package app.crypto;

import net.lingala.zip4j.util.Raw;

public class Pbkdf2KeyDerivation {

    protected MacFunction mac;
    protected Pbkdf2Params params;

    public Pbkdf2KeyDerivation(Pbkdf2Params params) {
        this.params = params;
        this.mac = null;
    }

    // Writes the value as four big-endian bytes
    protected void writeInt(byte[] buffer, int offset, int value) {
        // The byte casts keep the low eight bits of each quotient; block number 1 becomes 0, 0, 0,
        // 1.
        buffer[offset] = (byte) (value / 0x1000000);
        buffer[offset + 1] = (byte) (value / 0x0010000);
        buffer[offset + 2] = (byte) (value / 0x0000100);
        buffer[offset + 3] = (byte) (value);
    }

    protected byte[] deriveBlocks(MacFunction mac, byte[] salt, int iterations, int length) {
        // A null salt is treated as empty, so the first MAC input is then just the four
        // block-number bytes.
        byte[] actualSalt = (salt != null) ? salt : new byte[0];
        int hmacLength = mac.getMacLength();
        // With a 32-byte MAC and length 40, this gives two blocks, remainder 8 and a 64-byte
        // buffer trimmed to 40. Length 64 gives remainder 32 and returns the buffer whole.
        int numBlocks = this.blockCount(length, hmacLength);
        int remainder = length - (numBlocks - 1) * hmacLength;
        byte[] result = new byte[numBlocks * hmacLength];
        int offset = 0;
        for (int blockNum = 1; blockNum <= numBlocks; ++blockNum) {
            this.computeBlock(result, offset, mac, actualSalt, iterations, blockNum);
            offset += hmacLength;
        }
        if (remainder < hmacLength) {
            byte[] truncated = new byte[length];
            System.arraycopy(result, 0, truncated, 0, length);
            return truncated;
        }
        return result;
    }

    protected void computeBlock(byte[] result, int offset, MacFunction mac, byte[] salt, int iterations, int blockNum) {
        int hmacLength = mac.getMacLength();
        byte[] hmacResultBuffer = new byte[hmacLength];
        byte[] input = new byte[salt.length + 4];
        System.arraycopy(salt, 0, input, 0, salt.length);
        writeInt(input, salt.length, blockNum);
        // The first pass MACs salt plus block number, and each later pass MACs the previous
        // output. With zero iterations the block stays all zeros.
        for (int iteration = 0; iteration < iterations; ++iteration) {
            input = mac.doFinal(input);
            this.xorInto(hmacResultBuffer, input);
        }
        System.arraycopy(hmacResultBuffer, 0, result, offset, hmacLength);
    }

    protected void initMac(byte[] data) {
        // Built once with the params' algorithm and then kept; every deriveKey call re-keys it
        // with the new password.
        if (this.mac == null) {
            this.mac = new JcaHmac(params.getAlgorithm());

        }
        this.mac.init(data);
    }

    protected int blockCount(int length, int hmacLength) {
        int mod = (length % hmacLength) > 0 ? 1 : 0;
        return length / hmacLength + mod;
    }

    public byte[] deriveKey(char[] password, int length) {
        this.initMac(Raw.convertCharArrayToByteArray(password));

        // A length of 0 means one full MAC output.
        if (length == 0) {
            length = this.mac.getMacLength();
        }

        return this.deriveBlocks(mac, params.getSalt(), params.getIterations(), length);
    }

    protected void xorInto(byte[] work, byte[] hmac2) {
        for (int index = 0; index < work.length; ++index) {
            work[index] ^= hmac2[index];
        }
    }

}
