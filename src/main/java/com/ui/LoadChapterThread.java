package com.ui;

/**
 * A plain thread that runs one Runnable, off the UI thread.
 */
public class LoadChapterThread extends Thread
{
	Runnable mRunnable = null;
	/**
	 * A null runnable is allowed: the thread then ends at once.
	 */
	public LoadChapterThread(Runnable run)
	{
		super();
		mRunnable = run;
	}
	public void run()
	{
		if (mRunnable!=null)
			mRunnable.run();
	}
}
