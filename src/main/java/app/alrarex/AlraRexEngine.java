package app.alrarex;

public class AlraRexEngine {

    private final int[] keys = new int[3];

    private static final int[] crcTable = new int[256];

    static {
        for (int i = 0; i < 256; ++i) {
            int r = i;
            for (int j = 0; j < 8; ++j) {
                if ((r & 1) == 1) {
                    r = (r >>> 1) ^ 0xEDB88320;
                } else {
                    r >>>= 1;
                }
            }
            crcTable[i] = r;
        }
    }

    private int crc32Update(int crc, byte inByte) {
        final int b = (crc ^ inByte) & 0xFF;
        return crcTable[b] ^ (crc >>> 8);
    }

    public byte getKeyStreamByte() {
        int temp = keys[2] | 2;
        // the cast keeps the lowest byte
        return (byte) ((temp * (temp ^ 1)) >>> 8);
    }

    public void initKeys(char[] password) {
        keys[0] = 0x12345678;
        keys[1] = 0x23456789;
        keys[2] = 0x34567890;

        for (int i = 0; i < password.length; ++i) {
            updateKeys((byte) (password[i] & 0xFF));
        }
    }

    public void updateKeys(byte byteValue) {
        keys[0] = crc32Update(keys[0], byteValue);
        keys[1] = keys[1] + (keys[0] & 0xFF);
        keys[1] = keys[1] * 134775813 + 1;
        keys[2] = crc32Update(keys[2], (byte) (keys[1] >> 24));
    }

}
