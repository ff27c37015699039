package unnamed;

/**
 * The reply to a request sent through the service's connection: its bytes as they came.
 */
public class ResultMessage extends Packet {
    public byte[] data;

    @Override
    public void decode(byte[] b) {
        this.data = b;
    }

    @Override
    public byte[] encode() {
        // This returns the same array that decode stored, and null before any decode.
        return data;
    }
}
