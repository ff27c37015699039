/*
 * Type 19 packet whose entire body is one eight-byte time value, encoded into a fresh eight-byte
 * array and decoded from offset 0.
 */
package unnamed;

public class TimestampPacket extends Packet {
   public long time;

   public TimestampPacket() {
      type = 19;
   }

   @Override
   public void decode(byte[] b) {
      this.time = ByteCodec.readLong(b, 0);
   }

   @Override
   public byte[] encode() {
      byte[] data = new byte[8];
      ByteCodec.writeLong(this.time, data, 0);
      return data;
   }
}
