/*
 * Type 23 packet: a two-byte message id, a flags-and-charset byte, an eight-byte target id, then
 * topic and title each as a length byte plus bytes, an eight-byte time, content as a length byte
 * plus bytes, and an optional trailing level byte.
 */
package unnamed;

public class RecordPacket extends Packet {
   public int messageId;
   public int flags;
   public long targetId;
   public String topic;
   public String title;
   public long time;
   public String content;
   public String charset = "UTF-8";
   public int level = 0;

   public RecordPacket() {
      type = 23;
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
         ;
      }

      int offset = 12 + len;
      // Topic, title and content lengths are single bytes, so each field must encode to at most
      // 255 bytes.
      len = b[offset++] & 255;

      try {
         this.title = new String(b, offset, len, this.charset);
      } catch (Exception e) {
         ;
      }

      offset += len;
      this.time = ByteCodec.readLong(b, offset);
      offset += 8;
      len = b[offset++] & 255;

      try {
         this.content = new String(b, offset, len, this.charset);
      } catch (Exception e) {
         ;
      }

      offset += len;
      // The level byte is read only if bytes remain; otherwise level keeps its default 0.
      if (offset < b.length) {
         this.level = b[offset++] & 255;
      }

   }

   @Override
   public byte[] encode() {
      byte[] data = null;

      try {
         byte[] topicBytes = this.topic.getBytes(this.charset);
         byte[] ti = this.title.getBytes(this.charset);
         byte[] dd = this.content.getBytes(this.charset);
         // 22 counts the id, the flags byte, the target id, three length bytes and the time. No
         // level byte is written, so a round trip leaves level at 0.
         data = new byte[22 + topicBytes.length + ti.length + dd.length];
         int idx = 0;
         idx += ByteCodec.writeShort(this.messageId, data, idx);
         idx += ByteCodec.writeByte(this.flags | charsetFlag(this.charset), data, idx);
         idx += ByteCodec.writeLong(this.targetId, data, idx);
         idx += ByteCodec.writeByte(topicBytes.length, data, idx);
         idx += ByteCodec.writeBytes(topicBytes, 0, data, idx, topicBytes.length);
         idx += ByteCodec.writeByte(ti.length, data, idx);
         idx += ByteCodec.writeBytes(ti, 0, data, idx, ti.length);
         idx += ByteCodec.writeLong(this.time, data, idx);
         idx += ByteCodec.writeByte(dd.length, data, idx);
         idx += ByteCodec.writeBytes(dd, 0, data, idx, dd.length);
      } catch (Exception e) {
         ;
      }

      return data;
   }
}
