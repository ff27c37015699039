package unnamed;

public class PackageEntry {

	String name;
	String value;
	public int offset;
	public int size;
	public byte[] data;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	void setData(byte[] data, int offset, int size) {
		this.offset = offset;
		this.size = size;
		this.data = data;
	}
}
