/*
 * Type 7 packet: a charset flag byte, an eight-byte target id, a one-byte topic length and topic,
 * then a varint content length and the content in the chosen charset.
 */
package unnamed;

public class NamedDataPacket extends Packet {
   public long targetId;
   public String topic;
   public String content;
   public String charset = "UTF-8";

   public NamedDataPacket() {
      type = 7;
   }

   @Override
   public void decode(byte[] b) {
      int len1 = 0;
      this.charset = charsetName(b[0]);
      this.targetId = ByteCodec.readLong(b, 1);
      int len = b[9] & 255;
      this.topic = new String(b, 10, len);
      int offset = 10 + len;

      // length prefix: 7 bits per byte, high bit set while more bytes follow
      for (int idx = offset; idx < b.length; ++idx) {
         len1 |= b[idx] & 127;
         // On the final length byte, offset is moved onto that byte, which is why content starts
         // at offset + 1.
         if ((b[idx] & 128) == 0) {
            offset = idx;
            break;
         }

         len1 <<= 7;
      }

      // A zero length leaves content null rather than empty.
      if (len1 > 0) {
         try {
            this.content = new String(b, offset + 1, len1, this.charset);
         } catch (Exception e) {
         }
      }

      offset += len1;
   }

   @Override
   public byte[] encode() {
      byte[] data = null;

      try {
         byte[] topicBytes = this.topic.getBytes(this.charset);
         byte[] dd = this.content.getBytes(this.charset);
         byte[] lbd = ByteCodec.encodeVarint(dd.length);
         // The 1 + 8 + 1 are the charset byte, the target id and the topic length byte.
         data = new byte[1 + 8 + topicBytes.length + 1 + dd.length + lbd.length];
         int idx = 0;
         idx += ByteCodec.writeByte(charsetFlag(this.charset), data, 0);
         idx += ByteCodec.writeLong(this.targetId, data, idx);
         idx += ByteCodec.writeByte(topicBytes.length, data, idx);
         idx += ByteCodec.writeBytes(topicBytes, 0, data, idx, topicBytes.length);
         idx += ByteCodec.writeBytes(lbd, 0, data, idx, lbd.length);
         idx += ByteCodec.writeBytes(dd, 0, data, idx, dd.length);
      } catch (Exception e) {
         // Any failure, such as a null topic or content or an unsupported charset, yields null
         // even after the array was allocated.
         data = null;
      }

      return data;
   }
}
