/*
 * Type 14 packet: a two-byte message id, a flags byte whose top two bits are kept, and a two-byte
 * code only when those bits equal 128; encode and decode follow the same conditional layout.
 */
package unnamed;

public class StatusPacket extends Packet {
   public int messageId;
   public int flags;
   public int code;

   public StatusPacket() {
      type = 14;
   }

   @Override
   public void decode(byte[] b) {
      this.messageId = ByteCodec.readShort(b, 0);
      this.flags = b[2] & 192;
      if (this.flags == 128) {
         this.code = ByteCodec.readShort(b, 3);
      }

   }

   @Override
   public byte[] encode() {
      // the code field is only present when flags == 128
      byte[] data = new byte[this.flags == 128 ? 5 : 3];
      int idx = 0;
      idx += ByteCodec.writeShort(this.messageId, data, idx);
      // No charsetFlag is OR-ed in, so this byte holds only the flags.
      idx += ByteCodec.writeByte(this.flags, data, idx);
      if (this.flags == 128) {
         idx += ByteCodec.writeShort(this.code, data, idx);
      }

      return data;
   }
}
