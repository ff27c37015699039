package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class NetworkRequest extends BaseCommand {

	byte[] body;
	long bodyLength;
	InputStream bodyStream;
	public boolean success;
	String url;

	public NetworkRequest(String url) {
		super();
		this.url = url;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public void parseResponse(byte[] data) throws IOException {
		success = false;
		if(data != null && data.length >= 7)
			if(data[5] == 'o' && data[6] == 'k')
				success = true;
	}

}
