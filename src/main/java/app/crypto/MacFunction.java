/*
 * Keyed MAC contract: output length, key setup, then one MAC per doFinal call.
 */
package app.crypto;

interface MacFunction {
    int getMacLength();

    void init(byte[] key);

    byte[] doFinal(byte[] input);
}
