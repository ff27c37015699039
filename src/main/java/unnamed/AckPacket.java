/*
 * Type 13 packet whose whole body is the two-byte message id, written by encode and read back by
 * decode.
 */
package unnamed;

public class AckPacket extends Packet {
   public int messageId;

   public AckPacket() {
      type = 13;
   }

   @Override
   public void decode(byte[] b) {
      this.messageId = ByteCodec.readShort(b, 0);
   }

   @Override
   public byte[] encode() {
      byte[] data = new byte[2];
      ByteCodec.writeShort(this.messageId, data, 0);
      return data;
   }
}
