/*
 * A RelativeLayout that browses a remote audio catalogue in three ListViews: a category index
 * (mListView3), a list of titles (mListView1) and a list of playable episodes (mListView2). Tab
 * and category handlers set mStrKey, mnMaxNum and malbumId, then LoadTitle fetches titles through
 * Doudoures on a LoadChapterThread and posts the result to mHandler, which swaps mTitleInfos on
 * the UI thread. Tapping a title runs _LoadPlayList either directly or after BookDetailActivity
 * calls back through the static sOnGetPlayList; it either fills mPlayListInfos or descends one
 * level, pushing the old list onto the mAllInfos/mLastInfos stack that back() pops.
 * getNextTitleInfo and getPreTitleInfo find neighbouring episodes by number arithmetic on title
 * and URL or by position in mPlayListInfos.
 */
package com.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.HttpDownloader;
import com.ts.cjjz.R;
import com.ts.ysdw.BookDetailActivity;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.RtspData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.util.ArrayList;
import java.util.List;

public class netbookView extends RelativeLayout {

	/**
	 * Static so BookDetailActivity, started with a plain Intent, can read the tapped title and
	 * report back; both fields are set by the mListView1 item handler just before that activity
	 * starts.
	 */
	public static TitleInfo sTitleInfo = null;
	
	public static OnGetPlayList sOnGetPlayList = null;
	final String defaultID = "0";
	mainActivity m_context = null;
	ListView mListView1 = null;
	ListView mListView2 = null;
	ListView mListView3 = null;
	
	String mCurProvince = null;
	String mCurCity = null;

	PlayListAdapter mPlayListAdapter = null;
	AdapterForIndex mAdapterForIndex = null;

	NetBookMenuWindow mPopuWindow = null;


	/**
	 * Backs AdapterForHead on mListView1; it is replaced wholesale, on the UI thread, by
	 * _LoadTitle, _LoadPlayList and popback.
	 */
	List<TitleInfo> mTitleInfos = null;

	/**
	 * Backs PlayListAdapter on mListView2 and is the list searched by the position fallback in
	 * getNextTitleInfo and getPreTitleInfo.
	 */
	List<TitleInfo> mPlayListInfos = null;

	ViewGroup mBookInfo = null;
	
	public netbookView(Context context) {
		super(context);
		// The host Context must be a mainActivity; any other Context makes this cast throw
		// ClassCastException.
		m_context = (mainActivity) context;
		setView();
	}

	public netbookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		m_context = (mainActivity) context;
		setView();
	}

	/**
	 * Returns true when the press was consumed. popback is tried first so a deeper title level is
	 * restored before any list switching; failing that, "all" mode steps episodes to titles to
	 * category index, while the other tabs only step episodes to titles. A false result leaves the
	 * press to the caller.
	 */
	public boolean back()
	{
		boolean bIsBacked = true;
		if (popback()){
			mListView2.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
			mAdapterForHead.notifyDataSetChanged();
			return true;
		}
		else if (mbIsShowAll) {
			if (mListView2.getVisibility() == View.VISIBLE){
				mListView2.setVisibility(View.GONE);
				mListView1.setVisibility(View.VISIBLE);
				return true;
			}
			else if (mListView1.getVisibility() == View.VISIBLE){
				mListView1.setVisibility(View.GONE);
				mListView3.setVisibility(View.VISIBLE);
				return true;
			}
			return false;
		}else {
			if (mListView2.getVisibility() == View.VISIBLE) {
				mListView2.setVisibility(View.GONE);
				mListView1.setVisibility(View.VISIBLE);
				mListView3.setVisibility(View.GONE);
				return true;
			}

			return false;
		}
		
		
	}
	

	/**
	 * Maps MenuDialog ids to actions: 0 and 3 queue a download, 11 wipes RtspData, DownloadData
	 * and the default preferences and then finishes the activity, 12 resumes a download and plays
	 * it, 5 plays. Only ids 0 and 3 with a null info return -1.
	 */
	MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener() {
		
		@Override
		public int OnMessage(int nMessageId, TitleInfo info) {
			switch (nMessageId)
			{
			case 0:
				if (info != null){
					// Sets the level 10 above the largest stored level, so a stored maximum of 25
					// gives this entry 35.
					info.mnFavLevel = DownloadData.Instance().getMaxFavLevel(m_context) + 10;
					Toast.makeText(m_context, info.mStrTitle + "添加到下载列表"+info.mnIsFinish, Toast.LENGTH_SHORT)
					.show();
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				}
				else{
					return -1;
				}
				break;
			case 3:
								
				if (info != null){
					info.mnIsFinish  = 0;
					Toast.makeText(m_context, info.mStrTitle + "添加到下载列表", Toast.LENGTH_SHORT)
					.show();
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				}
				else{
					return -1;
				}
				break;

			case 11:
				{
					RtspData.Instance().DeleteAll(m_context);
					DownloadData.Instance().DeleteAll(m_context);
					SharedPreferences pre = PreferenceManager
							.getDefaultSharedPreferences(m_context);
					SharedPreferences.Editor edit = pre.edit();
					edit.clear();
					edit.commit();
					m_context.finish();
				}
				break;
			case 12:
				{
					info.mnConnectError = 0;
					info.mnIsFinish = 0;
					info.mbIsDownLoadPlay = true;
					Toast.makeText(m_context, info.mStrTitle + "继续下载", Toast.LENGTH_SHORT)
					.show();
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					
					HttpDownloader.Instance().ivalidate();
					info.mbIsDownLoadPlay = true;
					m_context.PlayData(info, true, false);
				}
				break;
			case 5:
				if (info != null && m_context != null){
					m_context.PlayData(info, true,false);
				}
				break;
			}
			return 0;
		}
	};
	
	MenuDialog mMenuDialog = null;

	
	/**
	 * With a view, the y argument is ignored and the menu opens 25 px below the view's top on
	 * screen; without one, nx and ny are used as given. mMenuDialog is taken from the activity in
	 * setView, so this needs a finished constructor.
	 */
	public void TogleMenu(View view,int nx,int ny,TitleInfo info){
		if (view != null)
		{
			mMenuDialog.setListener(mMenuListener, info);
			int nLocation[] = new int[2];
			view.getLocationOnScreen(nLocation);
			mMenuDialog.setPosition(nx, nLocation[1]+25,MenuDialog.MENU_NETBOOK);
			mMenuDialog.show();
		}
		else{
			mMenuDialog.setListener(mMenuListener, info);
			mMenuDialog.setPosition(nx, ny,MenuDialog.MENU_NETBOOK);
			mMenuDialog.show();
		}
		
	}

	/**
	 * Shows a fixed 150 by 200 popup 100 px left of and 10 px below the anchor; a popup that is
	 * already showing is left as it is.
	 */
	void ShowMenu(View view) {
		if (mPopuWindow != null && !mPopuWindow.isShowing()) {
			mPopuWindow.setHeight(200);
			mPopuWindow.setWidth(150);
			mPopuWindow.showAsDropDown(view, -100, 10);
		}
	}

	void CloseMenu() {
		if (mPopuWindow != null && mPopuWindow.isShowing()) {

			mPopuWindow.dismiss();
			mPopuWindow.update(0, 0, -1, -1);
		}
	}

	public void onDestroy() {
		if (mPopuWindow != null) {
			mPopuWindow.dismiss();
			mPopuWindow = null;

		}
	}

	/**
	 * The argument is ignored; the first call with no titles loaded switches to the category
	 * index.
	 */
	public void setViewOn(boolean b) {
		
		if (mTitleInfos == null || mTitleInfos.size() <= 0){
			OnAllClick();
		}
		
		
	}


	void setView() {		
		mPopuWindow = new NetBookMenuWindow(m_context, "", "");
		LayoutInflater mInflate = LayoutInflater.from(m_context);
		mMenuDialog = m_context.mMenuDialog;
		mInflate.inflate(R.layout.netbookview, this);
		
		mBookInfo = (ViewGroup) findViewById(R.id.bookinfo);
		// The book_detail layout is inflated into this container and kept hidden.
		mInflate.inflate(R.layout.book_detail, mBookInfo);
		mBookInfo.setVisibility(View.GONE);
		
		mListView1 = (ListView) findViewById(R.id.listView4);
		mListView2 = (ListView) findViewById(R.id.listView3);
		mListView3 = (ListView) findViewById(R.id.listView2);
		mViewZuixin = findViewById(R.id.zuixin);
		mViewHot = findViewById(R.id.hot);
		mViewSearch =findViewById(R.id.search);
		mViewAll = findViewById(R.id.all);
		mViewZuixin.setSelected(true);

		// Album id "0" goes with the tab-level keys; only a category click sets a real code.
		malbumId = "0";
		mViewZuixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The navigation stack is cleared only when coming from another tab, so re-tapping
				// the selected tab keeps it.
				if (!mViewZuixin.isSelected()) {
					Reset();
				}
				mViewZuixin.setSelected(true);
				mViewHot.setSelected(false);
				mViewAll.setSelected(false);
				mStrKey = "GetItemFromNew";
				malbumId = "0";
				mnMaxNum = 80;
				mbIsShowAll = false;
				mListView1.setVisibility(View.VISIBLE);
				mListView2.setVisibility(View.GONE);
				mListView3.setVisibility(View.GONE);
				LoadTitle();
			}
		});
		mViewHot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				
				OnHotClick();
			}
		});
		mViewAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				OnAllClick();
			}
		});
		mViewSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		mAdapterForIndex = new AdapterForIndex();
		mListView3.setAdapter(mAdapterForIndex);
		mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				
				// pos indexes mCodeIDIndexs, which runs parallel to the labels in mStringIndexs,
				// so pos 2 loads album "06"; the two arrays must keep the same length and order.
				mnMaxNum = 80;
				mStrKey = "GetItemByParetCode";
				malbumId = mCodeIDIndexs[pos];		
				mbIsShowAll = true;
				LoadTitle();
			}
		});

		mAdapterForHead = new AdapterForHead();
		mListView1.setAdapter(mAdapterForHead);

		mPlayListAdapter = new PlayListAdapter();
		mListView2.setAdapter(mPlayListAdapter);

	
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				
				// A null or "0" flag loads the children at once; any other flag goes through
				// BookDetailActivity, whose callback reloads using sTitleInfo.
				mParentInfo = mTitleInfos.get(pos);
				if (mParentInfo.mstrFlag == null || mParentInfo.mstrFlag.equals("0"))
				{
					LoadPlayList();
				}else{
					sTitleInfo = mParentInfo;
					sOnGetPlayList = new OnGetPlayList() {
						
						@Override
						public void GetPlayList(boolean b) {
							if (b)
							{
								mParentInfo = sTitleInfo;
								LoadPlayList();
							}
							
						}
					};
					Intent in = new Intent();
					in.setClass(m_context, BookDetailActivity.class);
					m_context.startActivity(in);
					
				}
			}
		});
		

		// INVISIBLE keeps these lists' space in the layout, unlike the GONE used by the tab
		// handlers.
		mListView2.setVisibility(View.INVISIBLE);

		mListView3.setVisibility(View.INVISIBLE);

		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
			
				if (pos < mPlayListInfos.size())
				{
					TitleInfo info = mPlayListInfos.get(pos);
					// The entry is tagged with fixed province and city values and its finished
					// size reset before it is stored and handed to playback.
					info.mStrProvince = "netmp3";
					info.mStrCity = "web";
					info.mnFinishSize = 0;
					DownloadData.Instance().UpdateOrInsert(m_context,info,true);
					if (m_context != null){
						m_context.PlayData(info	, true,false);
					}
				}
			}
		});

		utility.Instance().getIntPreferencesValue(m_context,
				"startup", 0);

		((View) mViewAll.getParent()).setVisibility(View.GONE);

	

	}

	/**
	 * Shows the category index only; nothing is fetched until a category is tapped.
	 */
	void OnAllClick() {
		if (!mViewAll.isSelected()) {
			Reset();
		}
		mViewZuixin.setSelected(false);
		mViewHot.setSelected(false);
		mViewAll.setSelected(true);
		mbIsShowAll = true;

		mListView1.setVisibility(View.GONE);
		mListView2.setVisibility(View.GONE);
		mListView3.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Same flow as the newest tab but with the hot key and at most 30 items.
	 */
	void OnHotClick() {
		if (!mViewHot.isSelected()) {
			Reset();
		}
		mViewZuixin.setSelected(false);
		mViewHot.setSelected(true);
		mViewAll.setSelected(false);
		mnMaxNum = 30;
		mbIsShowAll = false;
		mStrKey = "GetItemFromHot";
		malbumId = "0";
		mListView1.setVisibility(View.VISIBLE);
		mListView2.setVisibility(View.GONE);
		mListView3.setVisibility(View.GONE);
		LoadTitle();
		
	}
	
	public void doReflash()
	{
		utility.Log("", "doReflash");
		getTitleInfo();
		if (mCurProvince != null && mCurCity == null){
			
		}
	}

	public void getTitleInfo() {

	}
	
	/**
	 * Yields 0 for null or non-numeric text, so "12a" gives 0; the episode code treats 0 as an
	 * unknown number.
	 */
	int str2Int(String str)
	{
		int n = 0;
		
		try{
			n = Integer.parseInt(str);
		}catch (Exception e)
		{}
		return n;
	}

	
	/**
	 * Each call queues message 10 one second later; the handler removes the other pending 10s when
	 * the first fires, so several calls within that second give one refresh.
	 */
	public void RefreshPlayList()
	{
		
			mHandler.sendEmptyMessageDelayed(10, 1000);
		
	}
	

	/**
	 * A type of the form "1:N" selects arithmetic mode, with N the episode total. The current
	 * number is read from the title between the last "第" and the last "集" and from the URL file
	 * name between the last "/" and the last "."; for "X第3集", ".../3.mp3" and "1:20" the result is
	 * a clone titled "X第4集" with URL ".../4.mp3". Null is returned at episode N or when the URL
	 * has no such file name. Otherwise the next entry after the exact title match in
	 * mPlayListInfos is returned, which must then be non-null.
	 */
	public TitleInfo getNextTitleInfo(TitleInfo Srcinfo,boolean bIsFoundNext)
	{
		TitleInfo info  = null;
		if (Srcinfo != null && Srcinfo.mStrType != null){			
			String [] codes = Srcinfo.mStrType.split(":");
			if (codes != null && codes.length >= 2 && codes[0].equals("1"))
			{
				info = Srcinfo.Clone();
				int nTotal = str2Int(codes[1]);
				int nBegin1 = info.mStrTitle.lastIndexOf("第");
				int nEnd1 =  info.mStrTitle.lastIndexOf("集");
				int nCurNumber = 0;
				if (nBegin1 >= 0 && nEnd1 > nBegin1)
				{
					String strCurNumber = info.mStrTitle.substring(nBegin1+1, nEnd1);
					nCurNumber = str2Int(strCurNumber);
				}
				int nBegin2 = 0;
				int nEnd2 = 0;
				int nCurNumber2 = 0;
				if (info.mStrUrl != null)
				{
					nBegin2 = info.mStrUrl.lastIndexOf("/");
					nEnd2 =  info.mStrUrl.lastIndexOf(".");
					if (nBegin2 >= 0 && nEnd2 > nBegin2){
						String strNum = info.mStrUrl.substring(nBegin2+1, nEnd2);
						nCurNumber2 = str2Int(strNum);
					}
				} 
				// If the two numbers agree or one is missing the larger wins, so title 0 and URL 7
				// give 7; when both are nonzero and differ, the title number is kept.
				if (nCurNumber == nCurNumber2 || nCurNumber == 0 || nCurNumber2 == 0){
					nCurNumber = Math.max(nCurNumber, nCurNumber2);				
				}
					
				
				if (nBegin2 >=0 && nEnd2 >= 0 && nEnd2 > nBegin2)
				{
					if (nCurNumber < nTotal){
						nCurNumber++;
						if (nEnd1 > 0 && nBegin1 >= 0&& nEnd1 >nBegin1){
							info.mStrTitle = info.mStrTitle.substring(0, nBegin1+1);
							info.mStrTitle = info.mStrTitle +nCurNumber +"集";							
						}else {
							// With no "第…集" marker in the title, the marker is appended to the
							// whole title.
							info.mStrTitle = info.mStrTitle +"第"+ nCurNumber +"集";	
						}
						if (nEnd2 > 0  && nBegin2 >= 0)
						{
							info.mStrUrl = info.mStrUrl.substring(0,nBegin2+1);
							info.mStrUrl = info.mStrUrl+nCurNumber+".mp3";
						}
						return info;
					}
					
				}
				return null;
				
			}
		}
		
		if (Srcinfo != null && Srcinfo.mStrTitle != null){
		
			for (int i=0;i<mPlayListInfos.size();i++)
			{
				info = mPlayListInfos.get(i);
				if (info != null && info.mStrTitle != null && info.mStrTitle.equals(Srcinfo.mStrTitle))
				{
			
					if (mPlayListInfos.size() > i+1){
						return mPlayListInfos.get(i+1);
					}
					
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Mirror of getNextTitleInfo that steps back one episode. Arithmetic mode here accepts any
	 * first field ending in "1", so "11:20" qualifies, and episode 1 yields null. The fallback
	 * returns the entry just before the title match in mPlayListInfos, or null for the first
	 * entry.
	 */
	public TitleInfo getPreTitleInfo(TitleInfo Srcinfo,boolean bIsFoundNext)
	{
		TitleInfo info = null;
		if (Srcinfo != null && Srcinfo.mStrType != null){
			String [] codes = Srcinfo.mStrType.split(":");
			if (codes != null && codes.length >= 2 && codes[0].endsWith("1"))
			{
				info = Srcinfo.Clone();
				str2Int(codes[1]);
				int nBegin1 = info.mStrTitle.lastIndexOf("第");
				int nEnd1 =  info.mStrTitle.lastIndexOf("集");
				int nCurNumber = 0;
				if (nBegin1 >= 0 && nEnd1 > nBegin1)
				{
					String strCurNumber = info.mStrTitle.substring(nBegin1+1, nEnd1);
					nCurNumber = str2Int(strCurNumber);
				}
				int nBegin2 = 0;
				int nEnd2 = 0;
				int nCurNumber2 = 0;
				if (info.mStrUrl != null)
				{
					nBegin2 = info.mStrUrl.lastIndexOf("/");
					nEnd2 =  info.mStrUrl.lastIndexOf(".");
					if (nBegin2 >= 0 && nEnd2 > nBegin2){
						String strNum = info.mStrUrl.substring(nBegin2+1, nEnd2);
						nCurNumber2 = str2Int(strNum);
					}
				} 
				if (nCurNumber == nCurNumber2 || nCurNumber == 0 || nCurNumber2 == 0){
					nCurNumber = Math.max(nCurNumber, nCurNumber2);				
				}
					
				
				if (nBegin2 >=0 && nEnd2 >= 0 && nEnd2 > nBegin2)
				{
					if (nCurNumber > 1){
						nCurNumber--;
						if (nEnd1 > 0 && nBegin1 >= 0&& nEnd1 >nBegin1){
							info.mStrTitle = info.mStrTitle.substring(0, nBegin1+1);
							info.mStrTitle = info.mStrTitle +nCurNumber +"集";							
						}else {
							info.mStrTitle = info.mStrTitle +"第"+ nCurNumber +"集";	
						}
						if (nEnd2 > 0  && nBegin2 >= 0)
						{
							info.mStrUrl = info.mStrUrl.substring(0,nBegin2+1);
							info.mStrUrl = info.mStrUrl+nCurNumber+".mp3";

						}
						return info;
					}
	
					
				}
				return null;
				
			
				
			}
		}
		
		
		if (Srcinfo != null && Srcinfo.mStrTitle != null){		
			
			for (int i=0;i<mPlayListInfos.size();i++)
			{
				info = mPlayListInfos.get(i);
				if (info != null && info.mStrTitle != null && info.mStrTitle.equals(Srcinfo.mStrTitle))
				{
					if (i >= 1 ){
						return mPlayListInfos.get(i-1);
					}				
					break;
				}
			}
		}
		
		return null;
	}

	/**
	 * The delayed message 10 from RefreshPlayList only refreshes the episode list. The TMMESSAGE
	 * message dismisses the progress dialog as a load timeout. Messages are ignored once
	 * sbIsDesroy is set.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		    if (sbIsDesroy) return;
			if (msg.what == TMMESSAGE){
				mHandler.removeMessages(TMMESSAGE);
							
				progressbase.instance().cancelProgress(0);
				
				if (utility.sbIsShowTimeOut)
				{
					Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT).show();
					
				}
			}
			else if (msg.what == 10)
			{
			
				
				mHandler.removeMessages(10);
				if (mPlayListAdapter != null)
				{
					mPlayListAdapter.notifyDataSetChanged(); 
				}
				
			}

			super.handleMessage(msg);
		}
		
	};
	int TIMEOUT = 40000;
	int  TMMESSAGE = 1;
	
	/**
	 * These three fields are the query read by _LoadTitle; every tab or category handler sets them
	 * before calling LoadTitle.
	 */
	String mStrKey = "GetItemFromNew";
	String malbumId = "0";
	/**
	 * Carries the worker's result into the Runnable posted to mHandler, which reads the field when
	 * it runs, not when it is posted.
	 */
	List<TitleInfo> mLstTmp = null;
	List<TitleInfo> mLstTmp2 = null;
	int mnMaxNum = 80;
	
	/**
	 * Every call starts a new worker thread; the progress dialog is shown and cancelled from that
	 * thread around the fetch.
	 */
	void LoadTitle()
	{
		LoadChapterThread thread = new LoadChapterThread(new Runnable() {
			
			@Override
			public void run() {
				progressbase.instance().ShowProgressDlg(m_context, "提示","正在加载数据");				
				_LoadTitle();
				progressbase.instance().cancelProgress(0);
			}
		});
		thread.start();
			
	}
	void _LoadTitle()
	{

	    if (mainActivity.s_bIsDestroy) return;
		mLstTmp = Doudoures.instance().GetItemFromNew(mStrKey, mnMaxNum, malbumId);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				mListView3.setVisibility(View.GONE);
				mListView1.setVisibility(View.VISIBLE);
				mListView2.setVisibility(View.INVISIBLE);
				
				// Assigned inside the posted Runnable so the list behind mListView1 only changes
				// on the UI thread.
				mTitleInfos = mLstTmp;
				
		
						if (mAdapterForHead != null){
							mAdapterForHead.notifyDataSetChanged();
						}			
	
			}
		});		
	}
	
	public interface OnGetPlayList{
		void GetPlayList(boolean b);
	}

	
	TitleInfo mParentInfo = null;
	/**
	 * A title with at most one item and an http URL is shown directly as a one-entry playlist,
	 * with no fetch and no stack push; anything else is fetched on a worker thread by
	 * _LoadPlayList.
	 */
	void LoadPlayList()
	{

		utility.Log("LoadPlayList", "LoadPlayList1");
		if (mParentInfo != null){
			utility.Log("LoadPlayList", "LoadPlayList2"+mParentInfo.mStrTitle +" "+mParentInfo.mncodeID);
			
			if (mParentInfo.mItemCount <=1 && mParentInfo.mStrUrl != null && mParentInfo.mStrUrl.contains("http://")){
				if (mPlayListInfos == null)
				{
					mPlayListInfos = new ArrayList<TitleInfo>();	
				}
				mPlayListInfos.clear();
				mPlayListInfos.add(mParentInfo);
				mListView2.setVisibility(View.VISIBLE);
				mListView1.setVisibility(View.INVISIBLE);
				mListView3.setVisibility(View.GONE);
				if (mPlayListAdapter != null){
					mPlayListAdapter.notifyDataSetChanged();
				}
			}
			else{
				
				LoadChapterThread thread = new LoadChapterThread(new Runnable() {
					
					@Override
					public void run() {
						progressbase.instance().ShowProgressDlg(m_context, "提示","正在加载数据:"+mParentInfo.mStrTitle);				
						_LoadPlayList();
						progressbase.instance().cancelProgress(0);
					}
						});
						thread.start();
			}
			
			
			
		}
	}
	
	/**
	 * Clears both stacks together so they stay the same length, which popback relies on.
	 */
	void Reset()
	{
		mAllInfos.clear();
		mLastInfos.clear();
																
	}
	
	/**
	 * getItem and getItemId return null and 0, so click handlers read mTitleInfos by position.
	 * Each row is freshly inflated, and odd rows get a translucent grey (alpha 0x20) background.
	 */
	class AdapterForHead extends BaseAdapter{

		@Override
		public int getCount() {

			return mTitleInfos == null ? 0 : mTitleInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int nPos, View arg1, ViewGroup arg2) {
			TitleInfo info = mTitleInfos.get(nPos);
			View view = m_context.getLayoutInflater().inflate(R.layout.book_item, null);
			TextView dir_name = (TextView) view.findViewById(R.id.dir_name);
			TextView book_announcer = (TextView) view.findViewById(R.id.book_announcer);
			TextView dir_count = (TextView) view.findViewById(R.id.dir_count);
			TextView book_hot = (TextView) view.findViewById(R.id.book_hot);
			
			dir_name.setText(info.mStrTitle);
			
			// The flag is appended to the announcer text only when DEBUG_MODE is below 2.
			book_announcer.setText("播音:" + info.mBroadcaster+ (utility.DEBUG_MODE < 2? info.mstrFlag:""));
			dir_count.setText("集数:" + info.mItemCount);
			book_hot.setText("热门数:" + info.mnPopular);
			
			if ((nPos & 1) != 0)
			{
				view.setBackgroundColor(0x20808080);
			}
			
			return view;
		}
		
	}


	
/**
 * Static, so one flag is shared by every instance and checked by mHandler.
 */
static boolean sbIsDesroy = false;
	
	/**
	 * The row count is fixed by mStringIndexs, so the index does not depend on any fetched data.
	 */
	class AdapterForIndex extends BaseAdapter {
		@Override
		public int getCount() {

			return mStringIndexs.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int nPos, View arg1, ViewGroup arg2) {		
			View view = m_context.getLayoutInflater().inflate(
			                R.layout.listitem3, null);
			TextView text = (TextView) view.findViewById(R.id.TextView01);
			TextView version = (TextView) view.findViewById(R.id.verinfo);
			ImageView ig = (ImageView) view.findViewById(R.id.ImageView01);
			ImageView ig2 = (ImageView) view.findViewById(R.id.ImageView02);
			((View) ig2.getParent()).setVisibility(View.VISIBLE);
			ig2.setImageResource(R.drawable.app_ic_arrow);
			if (text != null) {
				text.setTextColor(0xff333333);
			}
			text.setText(mStringIndexs[nPos]);
			if ((nPos & 1) != 0) {
				view.setBackgroundColor(0x20808080);
			}
			
			return view;

		}

	}
	
	/**
	 * Each row's more button and its parent carry the TitleInfo as a tag, so mOnMoreClick can find
	 * it from either view; the row whose title equals the activity's playing title gets the
	 * highlight colour.
	 */
	class PlayListAdapter extends BaseAdapter {

	

		@Override
		public int getCount() {

			return mPlayListInfos == null ? 0 : mPlayListInfos.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int nPos, View arg1, ViewGroup arg2) {
			TitleInfo info = mPlayListInfos.get(nPos);
			View view = m_context.getLayoutInflater().inflate(
					R.layout.listitem2, null);
			TextView text = (TextView) view.findViewById(R.id.TextView01);
			TextView version = (TextView) view.findViewById(R.id.verinfo);
			ImageView ig = (ImageView) view.findViewById(R.id.ImageView01);
			ImageView ig2 = (ImageView) view.findViewById(R.id.ImageView02);
			((View) ig2.getParent()).setTag(info);
			((View) ig2.getParent()).setOnClickListener(mOnMoreClick);
			
			ig2.setOnClickListener(mOnMoreClick);
			text.setText(info.mStrTitle + (utility.DEBUG_MODE < 2? info.mstrFlag:""));
			// highlight the item that is currently playing
			if (m_context.mPlayingInfo != null &&
					m_context.mPlayingInfo.mStrTitle != null &&
						info.mStrTitle != null &&
							info.mStrTitle.equals(m_context.mPlayingInfo.mStrTitle)
							)
			{
				text.setTextColor(0xff003399);
			}else if (text != null) {
				text.setTextColor(0xff333333);
			}
			
			if ((nPos & 1) != 0) {
				view.setBackgroundColor(0x20808080);
			}
			return view;
		}

	}

	
	OnClickListener mOnDownLoadClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// The tag is looked up on the clicked view first and then on its parent, matching how
			// PlayListAdapter tags rows.
			TitleInfo info = (TitleInfo) v.getTag();
			if (info == null){
				info  = (TitleInfo) ((View)v.getParent()).getTag();
			}
			info.mnIsFinish = 0;
			Toast.makeText(m_context,info.mStrTitle +"添加到下载列表", Toast.LENGTH_SHORT).show();	
			DownloadData.Instance().UpdateOrInsert(m_context,info,false);
		}
	};
	
	
	OnClickListener mOnMoreClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {


			TitleInfo info = (TitleInfo) v.getTag();
			if (info == null){
				info  = (TitleInfo) ((View)v.getParent()).getTag();
			}
			// Opens the netbook menu at x 50, 25 px below the tapped view's top.
			TogleMenu(v,50,0,info);
			
		}
	};
	/**
	 * Category labels and their album codes are parallel arrays; entry k of one belongs with entry
	 * k of the other.
	 */
	String [] mStringIndexs = new String[]{"有声小说","名家书评","百家讲坛","英语学习","儿童乐园","高雅音乐","其他类别"};
	String [] mCodeIDIndexs = new String[]{"03","05","06","10","07","08","11"};

	
	View mViewZuixin = null;
	View mViewHot = null;
	View mViewSearch = null;
	View mViewAll = null;
	
	boolean mbIsShowAll = false;
	TitleInfo mCurBaseInfo = null;

	long mnLastReflash = 0;

	AdapterForHead mAdapterForHead = null ;

	/**
	 * Parallel stacks: entry k of mAllInfos is the title list shown before descending into the
	 * title at entry k of mLastInfos.
	 */
	List<List<TitleInfo>> mAllInfos = new ArrayList<List<TitleInfo>>();
	List< TitleInfo> mLastInfos = new ArrayList< TitleInfo>();  
	/**
	 * Pops only when the stacks are equal in size and non-empty, restoring both the title list and
	 * its parent; any other state clears them. The caller must refresh the adapter afterwards, as
	 * back() does.
	 */
	private boolean popback(){
		boolean bIsBack  = false;
		if (mLastInfos.size() == mAllInfos.size() && mAllInfos.size() > 0){		
			mParentInfo = mLastInfos.remove(mLastInfos.size()-1);
			mTitleInfos = mAllInfos.remove(mAllInfos.size()-1);
			bIsBack = true;
		}
		else{
			Reset();
		}
		return bIsBack;
	}
	/**
	 * For a non-empty list the entries only matter by being non-null: if any is non-null and the
	 * parent's flag ends in "0" the result is false (descend a level), otherwise true (show as
	 * episodes). A null or empty list gives false. mParentInfo.mstrFlag must be non-null once a
	 * non-null entry is met.
	 */
	boolean IsBottom(List<TitleInfo> lstInfo){
		if (lstInfo != null && lstInfo.size() >0)
		{
			for (int i=0;i<lstInfo.size();i++){
				TitleInfo info = lstInfo.get(i);
				if (info != null){
					if (mParentInfo.mstrFlag.endsWith("0")){
						return false;
					}
				}				
			}
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Runs on a worker thread. It fetches the children of mParentInfo and either shows them as
	 * playable episodes (bottom level) or pushes the current titles and descends one level. UI
	 * changes, the stacks and the shown lists are posted to mHandler because views may only be
	 * touched on the main thread.
	 */
	void _LoadPlayList()
	{

	    if (mainActivity.s_bIsDestroy) return;
		
		// Network fetch on the worker thread; a null result leaves every list and the stack
		// untouched.
		final List<TitleInfo> info =Doudoures.instance().GetItemByParetCode(mParentInfo.mncodeID,mParentInfo.mstrFlag,false);
		if (info != null)
		{
			
			if (IsBottom(info))
			{
				mLstTmp2 = info;
				
				// a single entry stands for a whole series: expand it into numbered episodes
				if (mParentInfo.mstrFlag != null && mParentInfo.mstrFlag.endsWith("1") && mLstTmp2.size() == 1)
				{
					TitleInfo tmpinfo = mLstTmp2.get(0);
					mLstTmp2.clear();
					// An item count of 3 yields "T第1集" to "T第3集" with URLs base + "/1.mp3" to base
					// + "/3.mp3".
					for (int i=0;i<tmpinfo.mItemCount;i++)
					{
		
						TitleInfo tmpinfo2 = tmpinfo.Clone();
						tmpinfo2.mStrTitle = tmpinfo2.mStrTitle + "第"+(i+1)+"集";
						tmpinfo2.mStrRemark = "";
						tmpinfo2.mStrPicUrl ="";
						tmpinfo2.mStrUrl = tmpinfo2.mStrUrl + "/"+(i+1)+".mp3";
						mLstTmp2.add(tmpinfo2);
					}
					
				}
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
	
						// The current titles are pushed only when the stack already has entries;
						// on the first level back() then just switches from episodes to titles
						// after popback finds the stack empty.
						if (mLastInfos.size() > 0)
						{
							mAllInfos.add(mTitleInfos);
							mLastInfos.add(mParentInfo);
						}
						mListView3.setVisibility(View.GONE);
						mListView2.setVisibility(View.VISIBLE);
						mListView1.setVisibility(View.INVISIBLE);
						mPlayListInfos = mLstTmp2;
						if (mPlayListAdapter != null){
							mPlayListAdapter.notifyDataSetChanged();
						}	
				
								
					}
				});				
			
			}else {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
				
						// The push happens before mTitleInfos is replaced, on the UI thread like
						// popback() and Reset(), so popback() can restore the previous list along
						// with its parent.
						mAllInfos.add(mTitleInfos);
						mLastInfos.add(mParentInfo);
						mTitleInfos = info;
						mListView3.setVisibility(View.GONE);
						mListView1.setVisibility(View.VISIBLE);
						mListView2.setVisibility(View.INVISIBLE);
						
										if (mAdapterForHead != null){
											mAdapterForHead.notifyDataSetChanged();
										}	
								
					}
				});
			}

		}
		
	}
	int mnIndex = 1;
}
