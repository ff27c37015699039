package unnamed;

/**
 * Big-endian numbers of the wire packets; each write returns the count of bytes that it wrote.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    public static int readShort(byte[] b, int offset) {
        // The masks with 255 keep sign bits out: bytes 0xFF 0x10 read 65296, not a negative
        // number.
        return (b[offset] & 255) << 8 | b[offset + 1] & 255;
    }

    public static int readInt(byte[] b, int offset) {
        // readShort is never negative, so the halves join cleanly. A first byte of 0x80 or more
        // gives a negative int.
        return readShort(b, offset) << 16 | readShort(b, offset + 2);
    }

    public static long readLong(byte[] b, int offset) {
        // The low half is masked to unsigned. Otherwise a negative low int would set all 32 high
        // bits.
        return (long) readInt(b, offset) << 32 | readInt(b, offset + 4) & 0xffffffffL;
    }

    public static int writeByte(int value, byte[] data, int offset) {
        data[offset] = (byte) value;
        return 1;
    }

    /**
     * Only the low 16 bits of value are kept.
     */
    public static int writeShort(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
        return 2;
    }

    public static int writeLong(long value, byte[] data, int offset) {
        for (int i = 0; i < 8; i++) {
            // Each step keeps one byte, highest first: 0x0102 writes six zero bytes, then 1 and 2.
            data[offset + i] = (byte) (value >>> (56 - 8 * i));
        }
        return 8;
    }

    public static int writeBytes(byte[] src, int srcOffset, byte[] data, int offset, int length) {
        System.arraycopy(src, srcOffset, data, offset, length);
        return length;
    }

    /**
     * A length prefix: 7 bits a byte, the highest group first, the high bit set on every byte but the last.
     */
    public static byte[] encodeVarint(int value) {
        // n counts 7-bit groups, at most 5 for 32 bits. A negative value, read unsigned, always
        // takes 5. Example: 300 gives n 2 and the bytes 0x82 0x2C.
        int n = 1;
        while (n < 5 && value >>> (7 * n) != 0) {
            n++;
        }
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (value >>> (7 * (n - 1 - i)) & 127 | (i < n - 1 ? 128 : 0));
        }
        return b;
    }
}
