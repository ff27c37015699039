/*
 * Type 29 packet that is only decoded here: a length byte, that many message bytes, then a
 * two-byte code.
 */
package unnamed;

public class ErrorPacket extends Packet {
   public String message;
   public int code;

   public ErrorPacket() {
      type = 29;
   }

   @Override
   public void decode(byte[] b) {
      int len = b[0] & 255;
      this.message = new String(b, 1, len);
      int offset = 1 + len;
      this.code = ByteCodec.readShort(b, offset);
      offset += 2;
      // Any nonzero code sets the shared SessionStatus.status to 2.
      if (this.code != 0) {
         SessionStatus.status = 2;
      }

   }

   @Override
   public byte[] encode() {
      return null;
   }
}
