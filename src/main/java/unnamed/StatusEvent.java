package unnamed;

public class StatusEvent extends BaseCommand {

	public int code;

	public StatusEvent(int code) {
		super();
		this.code = code;
	}

	@Override
	public final int getType() {
		return 65542;
	}
}
