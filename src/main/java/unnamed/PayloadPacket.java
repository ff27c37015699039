/*
 * Type 26 packet: a two-byte message id, a byte with flags in its top two bits and a charset flag,
 * an eight-byte target id, a one-byte topic length and topic, a varint payload length and payload,
 * then a varint length and raw extra bytes. Flags 192 marks a byte[] payload and any other value a
 * String; requiresAck reports flags 128.
 */
package unnamed;

public class PayloadPacket extends Packet {
   public int messageId;
   public int flags;
   public long targetId;
   public String topic;
   public Object extra;
   public Object payload;
   public String charset = "UTF-8";

   public PayloadPacket() {
      type = 26;
   }

   @Override
   public void decode(byte[] b) {
      this.messageId = ByteCodec.readShort(b, 0);
      this.flags = b[2] & 192;
      this.charset = charsetName(b[2]);
      this.targetId = ByteCodec.readLong(b, 3);
      int len = b[11] & 255;

      try {
         // The topic falls back to an empty string if the charset is unsupported.
         this.topic = new String(b, 12, len, this.charset);
      } catch (Exception e) {
         this.topic = "";
      }

      int offset = 12 + len;
      int len2 = 0;

      // length prefix: 7 bits per byte, high bit set while more bytes follow
      int len1 = 0;
      // Both varint loops index b directly, so a buffer that ends inside a length prefix throws
      // ArrayIndexOutOfBoundsException.
      while (true) {
         len1 |= b[offset] & 127;
         if ((b[offset] & 128) == 0) {
            break;
         }
         len1 <<= 7;
         offset++;
      }
      // Steps past the last length byte to the first payload byte.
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

      // This runs even when the payload failed to decode, so the extra length is still found.
      offset += len1;

      while (true) {
         len2 |= b[offset] & 127;
         if ((b[offset] & 128) == 0) {
            break;
         }
         len2 <<= 7;
         offset++;
      }
      offset++;

      byte[] extraData;
      // A zero extra length leaves extra null; extra is always kept as raw bytes.
      if (len2 > 0) {
         extraData = new byte[len2];
         System.arraycopy(b, offset, extraData, 0, len2);
         this.extra = extraData;
      }

   }

   public final boolean requiresAck() {
      return this.flags == 128;
   }

   @Override
   public byte[] encode() {
      byte[] data = null;

      try {
         byte[] topicBytes = this.topic.getBytes(this.charset);
         byte[] bd = null;
         byte[] extraBytes = null;
         // With flags 192 payload must be a byte[], and extra must always be a byte[], or the
         // casts throw and encode returns null.
         if (this.payload != null && !"".equals(this.payload)) {
            if (this.flags == 192) {
               bd = (byte[])this.payload;
            } else {
               bd = ((String)this.payload).getBytes(this.charset);
            }
         }

         if (this.extra != null) {
            extraBytes = (byte[])this.extra;
         }

         int lend = bd == null ? 0 : bd.length;
         int lend1 = extraBytes == null ? 0 : extraBytes.length;
         byte[] lbd = ByteCodec.encodeVarint(lend);
         byte[] lbd1 = ByteCodec.encodeVarint(lend1);
         // 12 covers the id, the flags byte, the target id and the topic length byte. Example: a
         // three-byte topic, a five-byte payload and no extra, with one-byte length prefixes, give
         // 12 + 3 + 1 + 5 + 1 + 0 = 22 bytes.
         data = new byte[12 + topicBytes.length + lbd.length + lend + lbd1.length + lend1];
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

         idx += ByteCodec.writeBytes(lbd1, 0, data, idx, lbd1.length);
         if (lend1 > 0) {
            idx += ByteCodec.writeBytes(extraBytes, 0, data, idx, lend1);
         }
      } catch (Exception e) {
         ;
      }

      return data;
   }
}
