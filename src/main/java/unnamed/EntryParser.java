package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EntryParser {

	private static EntryParser instance;

	public static EntryParser getInstance() {
		if (instance == null)
			instance = new EntryParser();
		return instance;
	}

	public List parseEntries(byte[] data, int offset, PushStatus parseInfo) {
		if (data == null || offset >= data.length)
			throw new IllegalArgumentException("data == null || offset >= data.length");
		if (offset < 0 || data.length - offset < 4)
			throw new IllegalArgumentException("header out of range");
		String header = new String(data, offset, 4);
		ArrayList entries = new ArrayList(3);

		int consumed = 0;
		int size;
		int dataOffset;
		for (int curIdx = offset + 4; curIdx < data.length; curIdx = dataOffset + size) {
			int tempOffset = curIdx;
			while (curIdx < data.length && data[curIdx] != 0)
				curIdx++;

			String name = new String(data, tempOffset, curIdx - tempOffset);
			curIdx++;
			int valueStart = curIdx;
			while (curIdx < data.length && data[curIdx] != 0)
				curIdx++;

			String value = (new String(data, valueStart, curIdx - valueStart)).toLowerCase();
			curIdx++;

			PackageEntry entry = new PackageEntry();
			if (curIdx > data.length - 4)
				throw new IllegalArgumentException("entry length out of range");
			// 4 字节长度, 低位在前
			size = ByteCodec.readInt(new byte[] { data[curIdx + 3],
					data[curIdx + 2], data[curIdx + 1],
					data[curIdx + 0] }, 0);
			dataOffset = curIdx + 4;
			if (size < 0 || size > data.length - dataOffset)
				throw new IllegalArgumentException("entry size out of range");

			entry.name = name;
			entry.value = value;
			entry.setData(data, dataOffset, size);
			consumed += size;
			entries.add(entry);
		}
		parseInfo.setConsumed(consumed);
		return entries;
	}

}
