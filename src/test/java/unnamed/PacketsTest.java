package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Each push packet decodes what it encodes; Error only comes in and Request only goes out.
@RunWith(RobolectricTestRunner.class)
public class PacketsTest {

    private static <T extends Packet> T back(Packet sent, T received) {
        received.decode(sent.encode());
        assertEquals(sent.type, received.type);
        return received;
    }

    @Test
    public void everyPacketDecodesWhatItEncodes() {
        AckPacket ack = new AckPacket();
        ack.messageId = 40000;
        assertEquals(40000, back(ack, new AckPacket()).messageId);
        HeartbeatPacket heartbeat = new HeartbeatPacket();
        heartbeat.messageId = 7;
        assertEquals(7, back(heartbeat, new HeartbeatPacket()).messageId);
        PingPacket ping = new PingPacket();
        ping.messageId = 8;
        assertEquals(8, back(ping, new PingPacket()).messageId);
        TimePacket time = new TimePacket();
        time.time = 1326422101000L;
        assertEquals(1326422101000L, back(time, new TimePacket()).time);
        TimestampPacket stamp = new TimestampPacket();
        stamp.time = -2L;
        assertEquals(-2L, back(stamp, new TimestampPacket()).time);

        StatusPacket status = new StatusPacket();
        status.messageId = 9;
        status.flags = 128;
        status.code = 301;
        StatusPacket statusBack = back(status, new StatusPacket());
        assertEquals(128, statusBack.flags);
        assertEquals(301, statusBack.code);

        MessagePacket message = new MessagePacket();
        message.messageId = 10;
        message.topic = "news";
        message.payload = "第一条消息";
        MessagePacket messageBack = back(message, new MessagePacket());
        assertEquals(10, messageBack.messageId);
        assertEquals("news", messageBack.topic);
        assertEquals("第一条消息", messageBack.payload);

        NamedDataPacket named = new NamedDataPacket();
        named.targetId = 1234567890123L;
        named.topic = "app";
        named.content = repeat("长", 200);
        named.charset = "GBK";
        NamedDataPacket namedBack = back(named, new NamedDataPacket());
        assertEquals(1234567890123L, namedBack.targetId);
        assertEquals("app", namedBack.topic);
        assertEquals(named.content, namedBack.content);
        assertEquals("GBK", namedBack.charset);

        QueryPacket query = new QueryPacket();
        query.messageId = 11;
        query.flags = 64;
        query.targetId = 5L;
        query.topic = "q";
        query.content = "查询";
        query.time = 99L;
        QueryPacket queryBack = back(query, new QueryPacket());
        assertEquals(64, queryBack.flags);
        assertEquals(5L, queryBack.targetId);
        assertEquals("q", queryBack.topic);
        assertEquals("查询", queryBack.content);
        assertEquals(99L, queryBack.time);

        RecordPacket record = new RecordPacket();
        record.messageId = 12;
        record.targetId = 6L;
        record.topic = "r";
        record.title = "标题";
        record.time = 100L;
        record.content = "内容";
        RecordPacket recordBack = back(record, new RecordPacket());
        assertEquals(12, recordBack.messageId);
        assertEquals("标题", recordBack.title);
        assertEquals(100L, recordBack.time);
        assertEquals("内容", recordBack.content);

        PayloadPacket payload = new PayloadPacket();
        payload.messageId = 13;
        payload.flags = 192;
        payload.targetId = 7L;
        payload.topic = "bin";
        payload.payload = new byte[300];
        ((byte[]) payload.payload)[299] = 42;
        payload.extra = new byte[] {1, 2, 3};
        PayloadPacket payloadBack = back(payload, new PayloadPacket());
        assertEquals(192, payloadBack.flags);
        assertArrayEquals((byte[]) payload.payload, (byte[]) payloadBack.payload);
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) payloadBack.extra);

        TextPayloadPacket text = new TextPayloadPacket();
        text.messageId = 14;
        text.flags = 128;
        text.targetId = 8L;
        text.topic = "txt";
        text.payload = "正文";
        text.extra = "附加";
        text.charset = "GBK";
        TextPayloadPacket textBack = back(text, new TextPayloadPacket());
        assertEquals(128, textBack.flags);
        assertEquals("正文", textBack.payload);
        assertEquals("附加", textBack.extra);

        RequestPacket request = new RequestPacket();
        request.key = "k";
        request.category = "cat";
        request.label = "";
        request.value = "v";
        request.extra = "x";
        assertArrayEquals(new byte[] {1, 'k', 3, 'c', 'a', 't', 0, 1, 'v', 1, 'x'}, request.encode());

        ErrorPacket error = new ErrorPacket();
        SessionStatus.status = 0;
        error.decode(new byte[] {3, 'b', 'a', 'd', 1, 2});
        assertEquals("bad", error.message);
        assertEquals(258, error.code);
        assertEquals(2, SessionStatus.status);
    }

    // a query's content of 128 bytes or more, a text packet with no extra or no payload, a payload packet
    // with no payload: each encodes, and decodes back
    @Test
    public void longContentAndUnsetFieldsEncode() {
        QueryPacket query = new QueryPacket();
        query.topic = "q";
        query.content = repeat("a", 200);
        query.time = 99L;
        QueryPacket queryBack = back(query, new QueryPacket());
        assertEquals(query.content, queryBack.content);
        assertEquals(99L, queryBack.time);

        TextPayloadPacket text = new TextPayloadPacket();
        text.topic = "txt";
        text.payload = "正文";
        TextPayloadPacket textBack = back(text, new TextPayloadPacket());
        assertEquals("正文", textBack.payload);
        assertNull(textBack.extra);
        text.payload = null;
        text.extra = "附加";
        textBack = back(text, new TextPayloadPacket());
        assertNull(textBack.payload);
        assertEquals("附加", textBack.extra);

        PayloadPacket payload = new PayloadPacket();
        payload.topic = "p";
        payload.extra = new byte[] {1};
        PayloadPacket payloadBack = back(back(payload, new PayloadPacket()), new PayloadPacket());
        assertNull(payloadBack.payload);
        assertArrayEquals(new byte[] {1}, (byte[]) payloadBack.extra);
    }

    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }
}
