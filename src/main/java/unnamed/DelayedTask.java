package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class DelayedTask extends TaskEvent {

	long delay; 
	
	public DelayedTask(long millis) {
		this(0, millis);
	}
	
	public DelayedTask(long scheduledAt, long millis) {		
		super(5);
		this.delay = scheduledAt > 0 ? (scheduledAt - System.currentTimeMillis()) + millis : millis;
		schedule(this.delay, TimeUnit.MILLISECONDS);
	}

	protected abstract void runTask();

	@Override
	public final void execute() throws IOException, InterruptedException {
		super.execute();
		runTask();
	}

	@Override
	public final void onStart() {
	}

	@Override
	protected void onFinish() {
	}
}
