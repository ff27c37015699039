/*
 * Type 16 packet whose body is only a two-byte message id; encode and decode write and read it at
 * offset 0.
 */
package unnamed;

public class HeartbeatPacket extends Packet {
   public int messageId;

   public HeartbeatPacket() {
      type = 16;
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
