package unnamed;

import com.igexin.sdk.GexinMainService;

import java.util.concurrent.TimeUnit;

public class PeriodicHeartbeatTask extends DelayedTask {

	private long intervalMs;
	GexinMainService service;


	public PeriodicHeartbeatTask(GexinMainService service) {
		// 240000 ms is four minutes, which is also the starting interval.
		super(240000L);
		this.intervalMs = 240000L;
		this.service = service;
		repeating = true;
	}

	@Override
	public final int getType() {
		return -2147483642;
	}

	@Override
	protected void runTask() {
		// Both branches end with the next run scheduled: release does it after the send,
		// scheduleNext here.
		if (PushSession.enabled) {
			ResultMessage message = new ResultMessage();
			this.service.connectionManager.sendRequest(PushConfig.mpushSocketUrl, 3, GexinMainService.getCacheManager(), message, false, 15, new ConnectionLostTask(service));
			this.service.resendExpiredMessage();
		}
		else scheduleNext();  // 未开启时只重新排期
	}

    public void scheduleNext() {
        schedule(intervalMs, TimeUnit.MILLISECONDS);
    }

    public void adjustInterval() {
        long oldInterval = intervalMs;

        // Intervals above six minutes are halved; any other interval becomes three minutes. From
        // 240000 this gives 180000, and it stays there.
        if (intervalMs > 360000L)
            intervalMs = oldInterval / 2L;
        else
            intervalMs = 180000L;

        if (oldInterval != intervalMs)
        {
        }
    }

	@Override
	public void release() {
		super.release();
		// A stopped task gets no new time, and the Dispatcher then marks it done.
		if (stopped)
			return;
		else
			scheduleNext();
	}
}
