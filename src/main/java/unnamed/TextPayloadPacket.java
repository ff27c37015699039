/*
 * Type 17 packet: a two-byte message id, a flags-and-charset byte, an eight-byte target id, a
 * one-byte topic length and topic, a varint payload length and payload, a one-byte extra length
 * and extra text, and an optional trailing level byte. Flags 192 marks a byte[] payload and any
 * other value a String.
 */
package unnamed;

public class TextPayloadPacket extends Packet {
   public int messageId;
   public int flags;
   public long targetId;
   public String topic;
   public String extra;
   public Object payload;
   public String charset = "UTF-8";
   public int level = 0;

   public TextPayloadPacket() {
      type = 17;
   }

   @Override
   public void decode(byte[] b) {
      this.messageId = ByteCodec.readShort(b, 0);
      this.flags = b[2] & 192;
      this.charset = charsetName(b[2]);
      this.targetId = ByteCodec.readLong(b, 3);
      int len = b[11] & 255;

      try {
         this.topic = new String(b, 12, len, this.charset);
      } catch (Exception e) {
         this.topic = "";
      }

      int offset = 12 + len;
      int len2 = 0;

      // length prefix: 7 bits per byte, high bit set while more bytes follow
      int len1 = 0;
      // The loop indexes b directly, so a buffer that ends inside the length prefix throws
      // ArrayIndexOutOfBoundsException.
      while (true) {
         len1 |= b[offset] & 127;
         if ((b[offset] & 128) == 0) {
            break;
         }
         len1 <<= 7;
         offset++;
      }
      offset++;

      if (len1 > 0) {
         if (this.flags == 192) {
            this.payload = new byte[len1];
            System.arraycopy(b, offset, this.payload, 0, len1);
         } else {
            try {
               this.payload = new String(b, offset, len1, this.charset);
            } catch (Exception e) {
            }
         }
      }

      // This runs even if the payload failed to decode, keeping the extra length byte aligned.
      offset += len1;
      len2 = b[offset++] & 255;
      // An extra length of 0 leaves extra null.
      if (len2 > 0) {
         try {
            this.extra = new String(b, offset, len2, this.charset);
         } catch (Exception e) {
         }
      }

      offset += len2;
      // The level byte is optional; without it, level stays 0.
      if (offset < b.length) {
         this.level = b[offset++] & 255;
      }

   }

   @Override
   public byte[] encode() {
      byte[] data = null;

      try {
         byte[] topicBytes = this.topic.getBytes(this.charset);
         byte[] bd = null;
         byte[] md = null;
         if (this.payload != null && !"".equals(this.payload)) {
            if (this.flags == 192) {
               bd = (byte[])this.payload;
            } else {
               bd = ((String)this.payload).getBytes(this.charset);
            }
         }

         // Null or empty extra is written as a single zero length byte; non-empty extra must fit
         // in 255 bytes.
         if (this.extra != null && !"".equals(this.extra)) {
            md = this.extra.getBytes(this.charset);
         }

         int lend = bd == null ? 0 : bd.length;
         int lend1 = md == null ? 0 : md.length;
         byte[] lbd = ByteCodec.encodeVarint(lend);
         // 12 counts the id, the flags byte, the target id and the topic length byte, and the + 1
         // is the extra length byte. No level byte is written, so decode leaves level at 0.
         data = new byte[12 + topicBytes.length + lbd.length + lend + 1 + lend1];
         int idx = 0;
         idx += ByteCodec.writeShort(this.messageId, data, idx);
         idx += ByteCodec.writeByte(this.flags | charsetFlag(this.charset), data, idx);
         idx += ByteCodec.writeLong(this.targetId, data, idx);
         idx += ByteCodec.writeByte(topicBytes.length, data, idx);
         idx += ByteCodec.writeBytes(topicBytes, 0, data, idx, topicBytes.length);
         idx += ByteCodec.writeBytes(lbd, 0, data, idx, lbd.length);
         if (lend > 0) {
            idx += ByteCodec.writeBytes(bd, 0, data, idx, lend);
         }

         idx += ByteCodec.writeByte(md == null ? 0 : md.length, data, idx);
         if (lend1 > 0) {
            idx += ByteCodec.writeBytes(md, 0, data, idx, lend1);
         }
      } catch (Exception e) {
         // A failure before allocation, such as a null topic or a payload type not matching flags,
         // makes encode return null.
         ;
      }

      return data;
   }
}
