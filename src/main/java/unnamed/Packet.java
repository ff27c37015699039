package unnamed;

/**
 * Base of the push wire packets. type is the packet's kind; in a packet's flags byte the two high bits are
 * the packet's own flags and the low bits name the charset of its strings.
 */
public abstract class Packet {
    private static final String[] CHARSETS = {"UTF-8", "GBK"};

    public int type;

    public abstract void decode(byte[] b);

    public abstract byte[] encode();

    static String charsetName(byte flags) {
        // 63 keeps the low six bits and drops the two flag bits. An index past the table falls
        // back to UTF-8.
        int i = flags & 63;
        return i < CHARSETS.length ? CHARSETS[i] : CHARSETS[0];
    }

    static int charsetFlag(String charset) {
        for (int i = 0; i < CHARSETS.length; i++) {
            if (CHARSETS[i].equalsIgnoreCase(charset)) {
                return i;
            }
        }
        // An unknown charset gives 0, so it is written as UTF-8.
        return 0;
    }
}
