package unnamed;

import java.util.List;

public class ParsedListRequest extends NetworkRequest {

	public List items;
	public PushStatus parseInfo;

	@Override
	public final int getType() {
		return 65552;
	}

	public ParsedListRequest(String url, PushStatus parseInfo) {
		super(url);
		this.parseInfo = parseInfo;
	}

	/**
	 * 生成推送消息数据集合
	 */
	@Override
	public void parseResponse(byte[] data) {
		success = false;
		try {
			items = EntryParser.getInstance().parseEntries(data, 0,
					parseInfo);
			success = true;
		} catch (Exception e) {
			items = null;
		}

	}
}
