package com.ts.ysdw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * The start-up loads of mainActivity (config, versions, stream lists, city streams, update) run on
 * threads of their own; a test that counts what they write waits for them, including those that a
 * test before it left running.
 */
public class StartUpLoads {
	/**
	 * A thread counts as loading while any frame on its stack belongs to one of these classes or
	 * one of their inner classes (those after "$").
	 */
	static final String[] LOADERS = { "com.ts.ysdw.mainActivity", "com.ts.ysdw.utility",
			"com.ts.ysdw.config", "com.ts.ysdw.RtspData", "com.ts.ysdw.cellcomHuNan", "com.ts.ysdw.DownloadThread" };

	public static void waitDone() throws InterruptedException {
		// a load that ends posts the next step (a dialog, another load) to the main looper: run it too;
		// a thread just started shows no frame yet, so quiet counts only when seen three times running
		for (int i = 0, quiet = 0; i < 300 && quiet < 3; i++) {
			// Up to 300 rounds of 100 ms, about 30 s. Any running loader or queued main-looper
			// task resets the quiet count.
			quiet = busy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// Runs whatever the last load posted once the wait is over.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks at every live thread's stack, not only threads this test started.
	 */
	static boolean busy() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				for (String loader : LOADERS)
					if (frame.getClassName().equals(loader) || frame.getClassName().startsWith(loader + "$"))
						return true;
		return false;
	}
}
