/*
 * Keeps at most one progress dialog on screen through a shared singleton, with creation and
 * dismissal run on mHandler's thread. ShowProgressDlg posts the creation and schedules a delayed
 * message; when TMMESSAGE arrives, the handler cancels the dialog and may show a timeout toast.
 * cancelProgress empties mListProgress, hands each dialog to a DismisThread and removes the
 * pending timeout.
 */
package com.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ts.ysdw.utility;

import java.util.ArrayList;
import java.util.List;

public class progressbase {
	Context m_context = null;
	List<ProgressDialog> mListProgress = new ArrayList<ProgressDialog>();
	static progressbase _instance = null;
	static int TMMESSAGE =1;
	static int TIMEOUT = 20000;

	/**
	 * mHandler is built by the constructor with the calling thread's Looper, so the first call
	 * must come from a thread that has one, such as the UI thread.
	 */
	public static progressbase instance() {
		if (_instance == null) {
			_instance = new progressbase();
		}
		return _instance;
	}

	public void ShowProgressDlg(Context ctx, final String title,
			final String message) {
		ShowProgressDlg(ctx, title, message, TMMESSAGE, TIMEOUT);
	}

	/**
	 * Only DelayMsg equal to TMMESSAGE makes the handler act; any other value reaches
	 * handleMessage and triggers nothing there.
	 */
	public synchronized void ShowProgressDlg(Context ctx, final String title,
			final String message, int DelayMsg, int DelayTime) {
		if (ctx == null)
			return;
		// While a dialog is listed, a new request neither shows a second dialog nor restarts the
		// timeout; the size check inside run covers two calls made before the first post runs.
		if (mListProgress.size() > 0)
			return;
		m_context = ctx;
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					if (mListProgress.size() <= 0) {
						mNLastShow = System.currentTimeMillis();
						ProgressDialog progress = ProgressDialog.show(
								m_context, title, message, true, true,
								new DialogInterface.OnCancelListener() {
									// A user cancel removes the dialog from the list, so the next
									// ShowProgressDlg can show a new one.
									public void onCancel(DialogInterface dialog) {
										for (int i = 0; i < mListProgress
												.size(); i++) {
											if (mListProgress.get(i) == dialog) {
												mListProgress.remove(i);
												break;
											}
										}
									}
								});
						mListProgress.add(progress);
						utility.Log("", "ShowProgressDlg " + progress);
					}
				}
			});
		}
		// dismiss the dialog once the delay expires
		mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TMMESSAGE) {
				// Dropping any other queued timeouts means one expiry produces only one cancel and
				// one toast.
				mHandler.removeMessages(TMMESSAGE);
				if (mListProgress.size() > 0) {
					cancelProgress(0);
				}
				if (utility.sbIsShowTimeOut) {
					Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT)
							.show();
				}

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Does nothing until a ShowProgressDlg call has set m_context; otherwise it sleeps 100 ms on
	 * the calling thread, then removes every listed dialog on mHandler's thread.
	 */
	public synchronized void cancelProgress(int ntime) {

		if (m_context != null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.post(new Runnable() {
				public void run() {
					while (mListProgress.size() > 0) {
						ProgressDialog dlg = mListProgress.remove(0);
						DismisThread dismisThread = new DismisThread(dlg);
						dismisThread.start();
					}
					// the load is over: its timeout must not close a later dialog
					mHandler.removeMessages(TMMESSAGE);

				}
			});
		}

	}

	class DismisThread extends Thread {
		ProgressDialog mProgressDialog = null;

		DismisThread(ProgressDialog progres) {
			mProgressDialog = progres;
		}

		@Override
		public void run() {
			super.run();
			// Dismisses the dialog, waits 2000 ms, dismisses it again, then drops the reference.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				utility.Log("", "ShowProgressDlg dismiss " + mProgressDialog);
				mProgressDialog = null;

			}
		}
	};

	/**
	 * Set to System.currentTimeMillis() each time a dialog is created.
	 */
	long mNLastShow = 0;
}
