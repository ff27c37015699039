/*
 * Type 20 packet: a two-byte message id, a byte with flags in its top two bits plus a charset
 * flag, a one-byte topic length and topic, then a varint payload length and the payload. Flags 192
 * marks a raw byte[] payload; any other value means a String in the chosen charset.
 */
package unnamed;

public class MessagePacket extends Packet {
   public int messageId;
   public String topic;
   public Object payload;
   public int flags;
   public String charset = "UTF-8";

   public MessagePacket() {
      type = 20;
   }

   @Override
   public void decode(byte[] b) {
      int len = 0;
      this.messageId = ByteCodec.readShort(b, 0);
      this.flags = b[2] & 192;
      this.charset = charsetName(b[2]);
      len = b[3] & 255;

      try {
         this.topic = new String(b, 4, len, this.charset);
      } catch (Exception e) {
         ;
      }

      int offset = 4 + len;
      int result = 0;

      // length prefix: 7 bits per byte, high bit set while more bytes follow
      for (int i = offset; i < b.length; ++i) {
         // The first byte gives the highest seven bits. Example: bytes 0x81 0x00 give 1, shift to
         // 128, then OR in 0 and stop at 128.
         result |= b[i] & 127;
         if ((b[i] & 128) == 0) {
            break;
         }
         result <<= 7;
      }

      // the payload is taken from the end of the buffer
      if (result > 0) {
         // A zero length, or no length byte at all, leaves payload null.
         if (this.flags == 192) {
            this.payload = new byte[result];
            System.arraycopy(b, b.length - result, this.payload, 0, result);
         } else {
            try {
               this.payload = new String(b, b.length - result, result, this.charset);
            } catch (Exception e) {
               ;
            }
         }
      }

   }

   @Override
   public byte[] encode() {
      byte[] data = null;

      try {
         int len = 0;
         byte[] topicBytes = this.topic.getBytes(this.charset);
         byte[] bd = null;
         // A null or empty-string payload is sent as length 0 with no bytes; with flags 192
         // payload must be a byte[], otherwise a String, or the cast throws.
         if (this.payload != null && !this.payload.equals("")) {
            if (this.flags == 192) {
               bd = (byte[])this.payload;
            } else {
               bd = ((String)this.payload).getBytes(this.charset);
            }
         }

         if (bd != null) {
            len = bd.length;
         }

         byte[] lbd = ByteCodec.encodeVarint(len);
         // The 4 covers the id, the flags byte and the topic length byte, so the topic must encode
         // to at most 255 bytes.
         data = new byte[4 + topicBytes.length + lbd.length + len];
         int idx = 0;
         idx += ByteCodec.writeShort(this.messageId, data, idx);
         idx += ByteCodec.writeByte(this.flags | charsetFlag(this.charset), data, idx);
         idx += ByteCodec.writeByte(topicBytes.length, data, idx);
         idx += ByteCodec.writeBytes(topicBytes, 0, data, idx, topicBytes.length);
         idx += ByteCodec.writeBytes(lbd, 0, data, idx, lbd.length);
         if (len > 0) {
            idx += ByteCodec.writeBytes(bd, 0, data, idx, len);
         }
      } catch (Exception e) {
         ;
      }

      return data;
   }
}
