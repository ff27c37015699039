/*
 * Runs a search screen backed by Doudoures and shows the results and their episodes in two stacked
 * lists. The search button copies the query into mCurSearch and starts a worker thread that
 * fetches results and posts them onto mHandler. The UI thread then stores them in mTitleInfos and
 * shows them through AdapterForHead. Tapping a result loads its episodes into mPlayListInfos,
 * shown by PlayListAdapter, and tapping an episode stores it in DownloadData and plays it through
 * mainActivity. Worker threads build lists but hand them over only inside runnables posted to
 * mHandler, and the same handler carries the progress dialog's timeout message.
 */
package com.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.HttpDownloader;
import com.ts.cjjz.R;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.RtspData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Both constructors cast the context to mainActivity, so building this view from any other context
 * throws ClassCastException; setView then borrows the activity's MenuDialog.
 */
public class SearchView extends RelativeLayout {
	mainActivity m_context = null;
	ListView mListView1 = null;
	ListView mListView2 = null;
	String mCurProvince = null;
	String mCurCity = null;
	PlayListAdapter mPlayListAdapter = null;
	AdapterForCity mAdapterForCity = null;
	AdapterForTitle mAdapterForTitle = null;
	NetBookMenuWindow mPopuWindow = null;
	/**
	 * Stays null until the first search finishes; setViewOn checks this to decide whether the
	 * keyword list may still be shown.
	 */
	List<TitleInfo> mTitleInfos = null;
	/**
	 * Replaced or changed only on the UI thread, by the posted runnable in _LoadPlayList or
	 * directly in LoadPlayList's single-item branch.
	 */
	List<TitleInfo> mPlayListInfos = null;
	int mnIndex = 1;
	/**
	 * Receives the command picked in the shared MenuDialog for the TitleInfo bound in TogleMenu;
	 * commands 0 and 3 return -1 when no item is bound, and every other path returns 0.
	 */
	MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener() {
		@Override
		public int OnMessage(int nCmd, TitleInfo info) {
			switch (nCmd) {
			case 0:
				if (info != null) {
					// The item gets a level 10 above the highest one DownloadData reports, e.g. a
					// maximum of 30 gives 40.
					info.mnFavLevel= DownloadData.Instance().getMaxFavLevel(m_context)+10;
					Toast.makeText(
							m_context,
							info.mStrTitle + "添加到下载列表"
									+ info.mnIsFinish, Toast.LENGTH_SHORT)
							.show();
					DownloadData.Instance().UpdateOrInsert(m_context, info,
							false);
				} else {
					return -1;
				}
				break;
			case 3:
				if (info != null) {
					info.mnIsFinish=0;
					Toast.makeText(m_context, info.mStrTitle + "添加到下载列表",
							Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info,
							false);
				} else {
					return -1;
				}
				break;
			// Clears the connect-error and finish flags, saves the item, calls ivalidate on the
			// shared downloader and then plays the item; the toast appends four char codes to the
			// title.
			case 12:
				info.mnConnectError=0;
				info.mnIsFinish=0;
				info.mbIsDownLoadPlay=true;
				Toast.makeText(m_context, info.mStrTitle + (char)0x7ee7+(char)0x7eed+(char)0x4e0b+(char)0x8f7d,
						Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				info.mbIsDownLoadPlay=true;
		    	m_context.PlayData(info, true,false);
				break;
			case 5:
				if (info != null && m_context != null) {
					m_context.PlayData(info, true, false);
				}
				break;
			// Deletes every RtspData and DownloadData record and all default shared preferences,
			// then finishes the activity; commit writes the cleared preferences synchronously,
			// before finish is called.
			case 11:
                {
                    RtspData.Instance().DeleteAll(m_context);
                    DownloadData.Instance().DeleteAll(m_context);
                    SharedPreferences.Editor Sharedata = PreferenceManager
                            .getDefaultSharedPreferences(m_context).edit();
                    Sharedata.clear();
                    Sharedata.commit();
                    m_context.finish();
                }
				break;
			default:
				break;
			}
			return 0;
		}
	};
	ImageButton mSearchBt = null;
	EditText mSearchEdit = null;
	MenuDialog mMenuDialog = null;
	String mCurSearch = "";
	TitleInfo mCurBaseInfo = null;
	AdapterForHead mAdapterForHead = null;
	/**
	 * Rows may carry their TitleInfo as a tag on the clicked view or only on its parent, so the
	 * lookup falls back to the parent's tag.
	 */
	OnClickListener mOnDownLoadClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			TitleInfo info = (TitleInfo) v.getTag();
			if (info == null) {

				info = (TitleInfo) ((View) v.getParent()).getTag();
			}
			info.mnIsFinish=0;
			Toast.makeText(m_context, info.mStrTitle + "添加到下载列表",
					Toast.LENGTH_SHORT).show();
			DownloadData.Instance().UpdateOrInsert(m_context, info, false);
		}
	};
	/**
	 * PlayListAdapter tags only the parent of the more icon, so a tap on the icon itself finds its
	 * item through the fallback to the parent.
	 */
	OnClickListener mOnMoreClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TitleInfo info = (TitleInfo) v.getTag();
			if (info == null) {
				info = (TitleInfo) ((View) v.getParent()).getTag();
			}
			TogleMenu(v, 50, 0, info);
		}
	};
	ProgressDialog mProgressDialog = null;
	/**
	 * Dismisses the progress dialog when the TMMESSAGE timeout queued by ShowProgressDlg fires,
	 * and shows a timeout toast only if utility.sbIsShowTimeOut is set.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (sbIsDesroy) {
				return;
			}
			if (msg.what == TMMESSAGE) {
				// Drops any further queued timeouts, so an overlapping load cannot dismiss the
				// dialog or toast a second time.
				mHandler.removeMessages(TMMESSAGE);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if(utility.sbIsShowTimeOut)
					Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Delay in milliseconds for the timeout message: 40 * 1000 = 40000 ms, i.e. 40 seconds.
	 */
	int TIMEOUT = 40 * 1000;
	/**
	 * The what code used for the timeout message; cancelProgress removes pending messages with
	 * this code once a load ends.
	 */
	int TMMESSAGE = 1;
	String mStrKey = "GetItemFromNew";
	int malbumId = 1;
	int mnMaxNum = 80;
	TitleInfo mParentInfo = null;
	static boolean sbIsDesroy = false;

	public SearchView(Context context) {
		super(context);
		m_context = (mainActivity) context;
		setView();
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = (mainActivity) context;
		setView();
	}
	// Returns true when the play list was showing and the search results are shown again
	public boolean back() {
		boolean bConsume = false;
		if (mListView2.getVisibility() == View.VISIBLE) {
			mListView2.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
			bConsume = true;
		}
		return bConsume;
	}
	/**
	 * With a view, the menu goes x pixels from the left and 25 pixels below the view's top on
	 * screen, and y is ignored; a view at screen y 300 puts it at 325. Without a view, x and y are
	 * used as given.
	 */
	public void TogleMenu(View ParentView, int x, int y, TitleInfo info) {
		if (ParentView != null) {
			mMenuDialog.setListener(mMenuListener, info);
			int location[] = new int[2];
			ParentView.getLocationOnScreen(location);
			mMenuDialog.setPosition(x, location[1] + 25,
					MenuDialog.MENU_NETBOOK);
			mMenuDialog.show();

		} else {
			mMenuDialog.setListener(mMenuListener, info);
			mMenuDialog.setPosition(x, y, MenuDialog.MENU_NETBOOK);
			mMenuDialog.show();
		}

	}

	/**
	 * Does nothing when the popup is gone or already showing; otherwise shows it 150 wide and 200
	 * high, shifted 100 left and 10 down from ParentView's lower left corner.
	 */
	void ShowMenu(View ParentView) {
		if (mPopuWindow == null || mPopuWindow.isShowing() == true) {
			return;
		}
		mPopuWindow.setHeight(200);
		mPopuWindow.setWidth(150);
		mPopuWindow.showAsDropDown(ParentView, -100, 10);
	}

	void CloseMenu() {
		if (mPopuWindow != null && mPopuWindow.isShowing()) {
			mPopuWindow.dismiss();
			mPopuWindow.update(0, 0, -1, -1);
		}

	}

	/**
	 * Nulling the popup makes later ShowMenu and CloseMenu calls return without acting.
	 */
	public void onDestroy() {
		if (mPopuWindow != null) {
			mPopuWindow.dismiss();
			mPopuWindow = null;
		}

	}

	/**
	 * Run by both constructors; the views can only be found after txt_search has been inflated
	 * into this layout. The result list is bound to id listView2 and the episode list to id
	 * listView1.
	 */
	void setView() {
		mPopuWindow = new NetBookMenuWindow(m_context, "", "");
		LayoutInflater mInflate = LayoutInflater.from(m_context);
		// The menu dialog belongs to the activity, so every listener set through TogleMenu
		// replaces the one set before it.
		mMenuDialog = m_context.mMenuDialog;
		mInflate.inflate(R.layout.txt_search, this);
		mListView1 = (ListView) findViewById(R.id.listView2);
		mListView2 = (ListView) findViewById(R.id.listView1);
		mSearchBt = (ImageButton) findViewById(R.id.search_button);
		mSearchEdit = (EditText) findViewById(R.id.local_search_edt);

		mSearchBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The query is copied here, on the UI thread, because the worker started by
				// LoadTitle reads mCurSearch instead of the edit box.
				mCurSearch = mSearchEdit.getText().toString();
				m_context.HindeSoftInput();
				LoadTitle();
			}
		});

		mAdapterForHead = new AdapterForHead();
		mListView1.setAdapter(mAdapterForHead);

		mPlayListAdapter = new PlayListAdapter();
		mAdapterForCity = new AdapterForCity();
		mAdapterForTitle = new AdapterForTitle();
		mListView2.setAdapter(mPlayListAdapter);

		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// a keyword of the list setViewOn shows is searched
				if (parent.getAdapter() != mAdapterForHead) {
					mSearchEdit.setText((String) parent.getItemAtPosition(pos));
					mSearchBt.performClick();
					return;
				}
				// _LoadTitle swaps mTitleInfos in on the UI thread, so pos refers to the list the
				// adapter last drew.
				mParentInfo = mTitleInfos.get(pos);
				LoadPlayList();
			}
		});
		// INVISIBLE keeps the list's layout space, while back() uses GONE to remove it.
		mListView2.setVisibility(View.INVISIBLE);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The position is checked against the list size before the episode is read.
				if (pos < mPlayListInfos.size()) {
					TitleInfo info = mPlayListInfos.get(pos);
					// Before playing, the episode is tagged with province netmp3 and city web, its
					// finished size is reset to 0, and it is saved with the flag true.
					info.mStrProvince="netmp3";
					info.mStrCity="web";
					info.mnFinishSize=0;
					DownloadData.Instance().UpdateOrInsert(
							m_context, info, true);
					if (m_context != null) {
						m_context.PlayData(info, true,false);
					}
				}

			}
		});

	}

	/** Until a search is made, the result list shows the service's keywords. */
	public void setViewOn(boolean b) {
		// Returns once results exist or the keyword adapter is already set, so keywords replace
		// only the empty result list.
		if (mTitleInfos != null || mListView1.getAdapter() != mAdapterForHead)
			return;
		new LoadChapterThread(new Runnable() {
			@Override
			public void run() {
				// The keyword fetch runs on the worker thread; only the adapter change is posted
				// to the UI thread.
				final List<String> keywords = Doudoures.instance().getkeyWorld();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread so that a search finishing during the
						// fetch is not covered by the keyword list.
						if (mTitleInfos == null)
							mListView1.setAdapter(new ArrayAdapter<String>(m_context, R.layout.titleitem, R.id.TextView01, keywords));
					}
				});
			}
		}).start();
	}

	public void doReflash() {
		utility.Log("","doReflash");
		getTitleInfo();
		if (mCurProvince == null) {
			
		} else if (mCurCity == null) {

		} else {

		}

	}

	public void getTitleInfo() {

	}

	/**
	 * Matches on title and returns the item after the first match. It returns null when Srcinfo or
	 * the list is null, when the list has fewer than two items, or when the match is last: for
	 * titles A, B, C, source C gives null.
	 */
	public TitleInfo getNextTitleInfo(TitleInfo Srcinfo, boolean bIsFoundNext) {
		// the episode after Srcinfo in the episode list
		for (int i = 0; Srcinfo != null && mPlayListInfos != null && i + 1 < mPlayListInfos.size(); i++) {
			TitleInfo info = mPlayListInfos.get(i);
			if (info != null && info.mStrTitle != null && info.mStrTitle.equals(Srcinfo.mStrTitle))
				return mPlayListInfos.get(i + 1);
		}
		return null;
	}

	/**
	 * Dismisses any dialog still open, posts the creation of a new one to the UI thread, and
	 * queues DelayMsg after DelayTime ms. This lets worker threads such as LoadTitle's call it.
	 */
	void ShowProgressDlg(final String title, final String message,
			final int DelayMsg, final int DelayTime) {
		if (sbIsDesroy || m_context == null) {
			return;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressDialog = ProgressDialog.show(m_context, title,
							message, true, true,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
				}
			});
		}
		// The timeout is queued at once, so it can fire whether or not the posted dialog has
		// appeared yet.
		mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);
	}

	void cancelProgress() {
		if (mainActivity.s_bIsDestroy || m_context == null
				|| mProgressDialog == null || mHandler == null) {
			return;
		}
		// the load ended, so its timeout goes with the dialog
		mHandler.removeMessages(TMMESSAGE);

		// The dialog is dismissed 500 ms later on the UI thread, and the field is cleared for the
		// next ShowProgressDlg.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = null;

			}
		}, 500);

	}

	/**
	 * Runs the progress dialog, the blocking search and the dismissal in that order on one worker
	 * thread.
	 */
	void LoadTitle() {
		LoadChapterThread t = new LoadChapterThread(new Runnable() {
			@Override
			public void run() {
				ShowProgressDlg("提示", "正在加载数据", TMMESSAGE, TIMEOUT);
				_LoadTitle();
				cancelProgress();
			}
		});
		t.start();
	}

	void _LoadTitle() {
		if (mainActivity.s_bIsDestroy) {
			return;
		}
		// The search call blocks this worker thread; the result is handed to the UI thread only
		// through the post below.
		final List<TitleInfo> lstTitle = Doudoures.instance().Search(mCurSearch);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTitleInfos = lstTitle;
				mListView2.setVisibility(View.INVISIBLE);
				mListView1.setVisibility(View.VISIBLE);
				// Setting AdapterForHead again replaces the keyword adapter that setViewOn may
				// have installed, and switches back to the results view.
				mListView1.setAdapter(mAdapterForHead);
				if (mAdapterForHead != null) {
					mAdapterForHead.notifyDataSetChanged();
				}
			}
		});

	}
	void LoadPlayList(){
		if(mParentInfo==null)
			return;
		if(mParentInfo.mItemCount<=1&&mParentInfo.mStrUrl!=null&&mParentInfo.mStrUrl.contains("http://")){
			if(mPlayListInfos==null){
				mPlayListInfos = new ArrayList<TitleInfo>();
			}
			mPlayListInfos.clear();
			mPlayListInfos.add(mParentInfo);
			mListView2.setVisibility(View.VISIBLE);
			mListView1.setVisibility(View.INVISIBLE);
			if (mPlayListAdapter != null) {
				mPlayListAdapter.notifyDataSetChanged();
				}

		}else{
			LoadChapterThread t = new LoadChapterThread(new Runnable() {
				@Override
				public void run() {
					// A first lookup passes true, and the progress dialog appears only when it
					// returns null; _LoadPlayList then repeats the lookup with false.
					List<TitleInfo> tmp =Doudoures.instance().GetItemByParetCode(mParentInfo.mncodeID , mParentInfo.mstrFlag,true);
					if(tmp==null){
					ShowProgressDlg("提示", "正在加载数据", TMMESSAGE,
							TIMEOUT);
					}
					_LoadPlayList();
					cancelProgress();
				
				}
			});
			t.start();
		}
	}
	void _LoadPlayList() {
		if (mainActivity.s_bIsDestroy) {
			return;
		}
		// The list the adapter reads is built off the UI thread and swapped in by the posted
		// runnable below, right before its notify.
		final List<TitleInfo> lstPlay = Doudoures.instance().GetItemByParetCode(mParentInfo.mncodeID , mParentInfo.mstrFlag,false);
		// When the flag ends in 1 and exactly one entry comes back, that entry is expanded into
		// mItemCount numbered episodes. With title T, URL U and a count of 3, this gives T第1集 to
		// T第3集 with URLs U/1.mp3 to U/3.mp3, and their pictures and remarks are cleared.
		if(mParentInfo.mstrFlag!=null&&mParentInfo.mstrFlag.endsWith("1")&&lstPlay.size()==1)
		{
			TitleInfo tmp = lstPlay.get(0);
			lstPlay.clear();
			for(int i=0;i<tmp.mItemCount;i++){
				TitleInfo tmpInfo = tmp.Clone();
				tmpInfo.mStrTitle=tmpInfo.mStrTitle+"第"+(i+1)+"集";
				tmpInfo.mStrPicUrl="";
				tmpInfo.mStrRemark="";
				tmpInfo.mStrUrl = tmpInfo.mStrUrl+"/"+(i+1)+".mp3";
				lstPlay.add(tmpInfo);
			}
			
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPlayListInfos = lstPlay;
				mListView2.setVisibility(View.VISIBLE);
				mListView1.setVisibility(View.INVISIBLE);
				if (mPlayListAdapter != null) {
					mPlayListAdapter.notifyDataSetChanged();
				}
			}
		});

	}


	/**
	 * getItem returns null, so the episode click handler reads mPlayListInfos directly by
	 * position.
	 */
	class PlayListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPlayListInfos == null ? 0 : mPlayListInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int Index, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			final TitleInfo info = mPlayListInfos.get(Index);
			LayoutInflater mInflate1 = m_context.getLayoutInflater();
			View row;
			row = mInflate1.inflate(R.layout.listitem2, null);
			TextView label = (TextView) row.findViewById(R.id.TextView01);
			TextView info1 = (TextView) row.findViewById(R.id.verinfo);
			ImageView iconDown = (ImageView) row.findViewById(R.id.ImageView01);
			ImageView iconMore = (ImageView) row.findViewById(R.id.ImageView02);
			((View) iconMore.getParent()).setTag(info);
			((View) iconMore.getParent()).setOnClickListener(mOnMoreClick);
			iconMore.setOnClickListener(mOnMoreClick);
			if (label != null) {
				label.setTextColor(0xFF333333);
			}
			label.setText(info.mStrTitle);
			
			// Odd rows get 0x20808080, a gray at alpha 0x20 (32 of 255, about 12.5%), to stripe
			// the list.
			if ((Index & 1) != 0) {
				row.setBackgroundColor(0x20808080);
			}

			return row;
		}

	}

	/**
	 * Reports zero rows, so a list bound to it shows nothing and getView is not reached.
	 */
	class AdapterForCity extends BaseAdapter {
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int Index, View convertView, ViewGroup parent) {
			LayoutInflater mInflate1 = m_context.getLayoutInflater();
			View row;
			row = mInflate1.inflate(R.layout.listitem3, null);
			TextView label = (TextView) row.findViewById(R.id.TextView01);
			TextView info = (TextView) row.findViewById(R.id.verinfo);
			ImageView iconDown = (ImageView) row.findViewById(R.id.ImageView01);
			ImageView iconMore = (ImageView) row.findViewById(R.id.ImageView02);
			((View) iconMore.getParent()).setVisibility(View.VISIBLE);
			iconMore.setImageResource(R.drawable.next);
			if (label != null) {
				label.setTextColor(0xFF333333);
			}
			if ((Index & 1) != 0) {
				row.setBackgroundColor(0x20808080);
			}

			return row;
		}
	}

	/**
	 * Also reports zero rows; its getView would render an empty, newly created TitleInfo.
	 */
	class AdapterForTitle extends BaseAdapter {
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int Index, View convertView, ViewGroup parent) {
			final TitleInfo info = new TitleInfo();
			LayoutInflater mInflate1 = m_context.getLayoutInflater();
			View row;
			row = mInflate1.inflate(R.layout.listitem2, null);
			TextView label = (TextView) row.findViewById(R.id.TextView01);
			TextView info1 = (TextView) row.findViewById(R.id.verinfo);
			ImageView iconDown = (ImageView) row.findViewById(R.id.ImageView01);
			ImageView iconMore = (ImageView) row.findViewById(R.id.ImageView02);
			((View) iconMore.getParent()).setTag(info);
			((View) iconMore.getParent()).setOnClickListener(mOnMoreClick);
			iconMore.setOnClickListener(mOnMoreClick);
			label.setText(info.mStrTitle);
			if (label != null) {
				label.setTextColor(0xFF333333);
			}
			if ((Index & 1) != 0) {
				row.setBackgroundColor(0x20808080);
			}

			return row;
		}

	}


	/*
	 * Search result row: title, announcer, episode count and popularity
	 */
	class AdapterForHead extends BaseAdapter {
		@Override
		public int getCount() {
			return mTitleInfos == null ? 0 : mTitleInfos.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// mTitleInfos is replaced only on the UI thread before notifyDataSetChanged, so
			// getCount and this lookup see the same list.
			final TitleInfo info = mTitleInfos.get(position);

			LayoutInflater mInflate1 = m_context.getLayoutInflater();
			View row1;
			row1 = mInflate1.inflate(R.layout.book_item, null);
			TextView dir_name = ((TextView) row1.findViewById(R.id.dir_name));
			TextView book_announcer = ((TextView) row1
					.findViewById(R.id.book_announcer));
			TextView dir_count = ((TextView) row1.findViewById(R.id.dir_count));
			TextView book_hot = ((TextView) row1.findViewById(R.id.book_hot));
			dir_name.setText(info.mStrTitle);
			// The announcer label is fixed text and does not come from the item.
			book_announcer.setText("播音:未知");
			dir_count.setText("集数:" + info.mItemCount);
			book_hot.setText("热门数:" + info.mnPopular);
			if ((position & 1) != 0) {
				row1.setBackgroundColor(0x20808080);
			}
			return row1;
		}

	}

	/**
	 * Runs the given runnable once on a new thread; a null runnable makes the thread end without
	 * doing anything.
	 */
	public class LoadChapterThread extends Thread {
		Runnable mRunnable = null;

		public LoadChapterThread(Runnable run) {
			mRunnable = run;
		}

		@Override
		public void run() {
			if (mRunnable != null) {
				mRunnable.run();
			}
		}
	}
}
