/*
 * Type 24 packet: a two-byte message id, a flags-and-charset byte, an eight-byte target id, a
 * one-byte topic length and topic, a varint content length and content, then an eight-byte time at
 * the end.
 */
package unnamed;

public class QueryPacket extends Packet {
   public int messageId;
   public int flags;
   public long targetId;
   public String topic;
   public long time;
   public String content;
   public String charset = "UTF-8";

   public QueryPacket() {
      type = 24;
   }

   @Override
   public void decode(byte[] b) {
      int len1 = 0;
      this.messageId = ByteCodec.readShort(b, 0);
      this.flags = b[2] & 192;
      this.charset = charsetName(b[2]);
      this.targetId = ByteCodec.readLong(b, 3);
      int len = b[11] & 255;
      // offset now points at the first varint length byte, right after the topic.
      int offset = 12 + len;

      try {
         this.topic = new String(b, 12, len, this.charset);
      } catch (Exception e) {
         ;
      }

      // length prefix: 7 bits per byte, high bit set while more bytes follow
      while (true) {
         len1 |= b[offset] & 127;
         if ((b[offset] & 128) == 0) {
            break;
         }
         len1 <<= 7;
         offset++;
      }
      offset++;

      try {
         // A zero length yields an empty content string, not null.
         this.content = new String(b, offset, len1, this.charset);
      } catch (Exception e) {
         ;
      }

      offset += len1;
      this.time = ByteCodec.readLong(b, offset);
      offset += 8;
   }

   @Override
   public byte[] encode() {
      byte[] data = null;

      try {
         byte[] topicBytes = this.topic.getBytes(this.charset);
         byte[] dd = null;
         if (this.content != null) {
            dd = this.content.getBytes(this.charset);
         } else {
            // Null content is sent as a zero-length string, so decode gives it back as empty.
            dd = "".getBytes(this.charset);
         }

         byte[] lbd = ByteCodec.encodeVarint(dd.length);
         // 20 counts the id, the flags byte, the target id, the topic length byte and the trailing
         // eight-byte time.
         data = new byte[20 + topicBytes.length + lbd.length + dd.length];
         int idx = 0;
         idx += ByteCodec.writeShort(this.messageId, data, idx);
         idx += ByteCodec.writeByte(this.flags | charsetFlag(this.charset), data, idx);
         idx += ByteCodec.writeLong(this.targetId, data, idx);
         idx += ByteCodec.writeByte(topicBytes.length, data, idx);
         idx += ByteCodec.writeBytes(topicBytes, 0, data, idx, topicBytes.length);
         idx += ByteCodec.writeBytes(lbd, 0, data, idx, lbd.length);
         idx += ByteCodec.writeBytes(dd, 0, data, idx, dd.length);
         idx += ByteCodec.writeLong(this.time, data, idx);
      } catch (Exception e) {
         ;
      }

      return data;
   }
}
