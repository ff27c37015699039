/*
 * Type 28 packet that is only encoded here: key, category, label, value and extra, each written as
 * a one-byte length followed by its bytes.
 */
package unnamed;

public class RequestPacket extends Packet {
   public String key;
   public String category;
   public String label;
   public String value;
   public String extra;

   public RequestPacket() {
      type = 28;
   }

   @Override
   public void decode(byte[] b) {
   }

   @Override
   public byte[] encode() {
      // getBytes() uses the platform default charset, and each field must encode to at most 255
      // bytes to fit its length byte.
      byte[] keyBytes = this.key.getBytes();
      byte[] categoryBytes = this.category.getBytes();
      byte[] labelBytes = this.label.getBytes();
      byte[] valueBytes = this.value.getBytes();
      byte[] extraBytes = this.extra.getBytes();
      // 5 is one length byte per field, and a null field throws NullPointerException uncaught.
      // Example: key k with four empty fields gives 5 + 1 = 6 bytes.
      byte[] data = new byte[5 + keyBytes.length + categoryBytes.length + labelBytes.length + valueBytes.length + extraBytes.length];
      int idx = 0;
      idx += ByteCodec.writeByte(keyBytes.length, data, idx);
      idx += ByteCodec.writeBytes(keyBytes, 0, data, idx, keyBytes.length);
      idx += ByteCodec.writeByte(categoryBytes.length, data, idx);
      idx += ByteCodec.writeBytes(categoryBytes, 0, data, idx, categoryBytes.length);
      idx += ByteCodec.writeByte(labelBytes.length, data, idx);
      idx += ByteCodec.writeBytes(labelBytes, 0, data, idx, labelBytes.length);
      idx += ByteCodec.writeByte(valueBytes.length, data, idx);
      idx += ByteCodec.writeBytes(valueBytes, 0, data, idx, valueBytes.length);
      idx += ByteCodec.writeByte(extraBytes.length, data, idx);
      idx += ByteCodec.writeBytes(extraBytes, 0, data, idx, extraBytes.length);
      return data;
   }
}
