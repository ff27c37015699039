package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;

class FileWriteRequest extends NetworkRequest {

	String sourceUrl;
	int mode;
	String filePath;
	String tag;

	public FileWriteRequest(String url, String filePath, String tag, int mode) {
		super(url);
		this.sourceUrl = url;
		this.filePath = filePath;
		this.tag = tag;
		this.mode = mode;
	}

	@Override
	public final int getType() {
		return 559106;
	}

	@Override
	public void parseResponse(byte[] data) throws IOException {
		success = false;
		FileOutputStream fo = new FileOutputStream(filePath);
		fo.write(data);
		fo.flush();
		fo.close();
		success = true;
	}

}
