package unnamed;

public class RawDataRequest extends NetworkRequest {

	@Override
	public final int getType() {
		return 65558;
	}


	public RawDataRequest(String url, byte[] body) {
		super(url);
		setBody(body);
	}
}
