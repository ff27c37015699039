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
		String s = new String(data, offset, 4);
		ArrayList arraylist = new ArrayList(3);

		int consumed = 0;
		int j2;
		int dataOffset;
		for (int curIdx = offset + 4; curIdx < data.length; curIdx = dataOffset + j2) {
			int tempOffset = curIdx;
			while (curIdx < data.length && data[curIdx] != 0)
				curIdx++;

			String s1 = new String(data, tempOffset, curIdx - tempOffset);
			curIdx++;
			int i2 = curIdx;
			while (curIdx < data.length && data[curIdx] != 0)
				curIdx++;

			String s2 = (new String(data, i2, curIdx - i2)).toLowerCase();
			curIdx++;

			PackageEntry entry = new PackageEntry();
			if (curIdx > data.length - 4)
				throw new IllegalArgumentException("entry length out of range");
			// 4 字节长度, 低位在前
			j2 = ByteCodec.readInt(new byte[] { data[curIdx + 3],
					data[curIdx + 2], data[curIdx + 1],
					data[curIdx + 0] }, 0);
			dataOffset = curIdx + 4;
			if (j2 < 0 || j2 > data.length - dataOffset)
				throw new IllegalArgumentException("entry size out of range");

			entry.name = s1;
			entry.value = s2;
			entry.setData(data, dataOffset, j2);
			consumed += j2;
			arraylist.add(entry);
		}
		parseInfo.setConsumed(consumed);
		return arraylist;
	}

}
