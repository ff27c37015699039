/*
 * Type 9 packet whose whole body is one eight-byte long time, written and read at offset 0 through
 * ByteCodec.
 */
package unnamed;

public class TimePacket extends Packet {
   public long time;

   public TimePacket() {
      type = 9;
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
