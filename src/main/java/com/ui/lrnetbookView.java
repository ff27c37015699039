/*
 * Shows a browsable catalogue of audio books inside mainActivity, switching by visibility among a
 * title list, a page list for one book and the track list of one page. Loads run on
 * LoadChapterThread workers that fetch from LanrenRes and post results to mHandler, which swaps
 * the list fields and notifies the adapters on the handler's thread. Opening a child title pushes
 * the previous list and its parent onto the paired mAllInfos/mLastInfos stacks, and back() walks
 * the levels in reverse. Track actions from the item menu and list clicks store entries in
 * DownloadData and hand them to mainActivity.PlayData, while getNextTitleInfo and getPreTitleInfo
 * derive neighbouring episodes.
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

public class lrnetbookView extends RelativeLayout {
	/**
	 * Shared by every instance: the tab handlers set it, and _LoadTitle falls back to it as the
	 * album id whenever mParentInfo is null or has no mncodeID.
	 */
	static String defaultID = "1";
	/**
	 * Hand-off slot for the book chosen in the title list, set with sOnGetPlayList when an item
	 * with flag "2" is clicked; both are static, so they outlive this view.
	 */
	public static TitleInfo  sTitleInfo = null;
	public static OnGetPlayList sOnGetPlayList = null;
	/**
	 * When true, mHandler ignores every message, including queued refreshes.
	 */
	static boolean sbIsDesroy = false;
	mainActivity m_context = null;
	ListView mListTitle = null;
	ListView mListBookInfos = null;
	ListView mListSection = null;
	String mCurProvince = null;
	String mCurCity = null;
   PlayListAdapter mAdapterBookInfo = null;
   NetBookMenuWindow mPopuWindow = null;
   List<TitleInfo> mTitleInfos = new ArrayList<TitleInfo>();
   /**
    * Tracks of the open page, shown by PlayListAdapter and also used by getNextTitleInfo and
    * getPreTitleInfo as the fallback sequence when a track carries no episode pattern.
    */
   List<TitleInfo> mPlayListInfos = new ArrayList<TitleInfo>();
   ViewGroup mBookInfo = null;
   int mnIndex = 1;
   /**
    * Handles item-menu commands for one track; the queue commands return -1 for a null info, and
    * every other path returns 0. Commands that store a track first give it province "netmp3" and
    * city "web" when those are empty, so DownloadData always receives both.
    */
   MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener(){
	@Override
	public int OnMessage(int msg, TitleInfo info) {
		switch(msg)
		{
		case 0:
			// 收藏并添加到下载列表
			if (info!=null)
			{
				// Ten above the value getMaxFavLevel returns, which places this entry above every
				// level stored at that moment.
				info.mnFavLevel = DownloadData.Instance().getMaxFavLevel(m_context) + 10;
				if (info.mStrProvince==null||info.mStrProvince.length()<=0)
					info.mStrProvince = "netmp3";
				if (info.mStrCity==null||info.mStrCity.length()<=0)
					info.mStrCity = "web";
				Toast.makeText(m_context, info.mStrTitle+
						"添加到下载列表"+info.mnIsFinish, Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context,info,false);
				break;
			}
			return -1;
		case 3:
			// 添加到下载列表
			if (info!=null)
			{
				info.mnIsFinish = 0;
				Toast.makeText(m_context, info.mStrTitle+
						"添加到下载列表", Toast.LENGTH_SHORT).show();
				if (info.mStrProvince==null||info.mStrProvince.length()<=0)
					info.mStrProvince = "netmp3";
				if (info.mStrCity==null||info.mStrCity.length()<=0)
					info.mStrCity = "web";
				DownloadData.Instance().initMp3LoadFileName(null,info,null);
				DownloadData.Instance().UpdateOrInsert(m_context,info,false);
				break;
			}
			return -1;
		case 11:
			{
				// 清除全部数据并退出
				RtspData.Instance().DeleteAll(m_context);
				DownloadData.Instance().DeleteAll(m_context);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_context).edit();
				editor.clear();
				editor.commit();
				m_context.finish();
			}
			break;
		case 12:
			//继续下载
			// 连接错误
			info.mnConnectError = 0;
			info.mnIsFinish = 0;
			info.mbIsDownLoadPlay = true;
			Toast.makeText(m_context,info.mStrTitle+
					"继续下载", Toast.LENGTH_SHORT).show();
			if (info.mStrProvince==null||info.mStrProvince.length()<=0)
				info.mStrProvince = "netmp3";
			if (info.mStrCity==null||info.mStrCity.length()<=0)
				info.mStrCity = "web";
			DownloadData.Instance().initMp3LoadFileName(null,info,null);
			DownloadData.Instance().UpdateOrInsert(m_context,info,false);
			HttpDownloader.Instance().ivalidate();
			info.mbIsDownLoadPlay = true;
			m_context.PlayData(info,true,false);
			break;
		case 5:
			// Plays the track directly without queuing or storing it.
			if (info!=null&&m_context != null)
			{
				m_context.PlayData(info,true,false);
			}        		
			break;
		default:
			break;
		}
		return 0;
	}
   };
   MenuDialog mMenuDialog = null;
   View mViewZuixin = null;
   View mViewHot = null;
   View mViewSearch = null;
   View mViewAll = null;
   boolean mbIsShowAll = false;
   AdapterForSection mAdapterForSection= null;
   TitleInfo mCurBaseInfo = null;
   long mnLastReflash = 0;         // 上次刷新时间
   
	AdapterForTitle mAdapterForTitle = null;  

	/**
	 * Steps one level back and returns true when it consumed the press: tracks go back to pages,
	 * pages go back to titles, and a title list goes back to the list saved by Push. False means
	 * the history was empty; popback has then also cleared it, and the caller handles back itself.
	 */
	public boolean back(){		
		if(this.mListBookInfos.getVisibility() == View.VISIBLE)
		{
			this.mListBookInfos.setVisibility(View.GONE);
			this.mListTitle.setVisibility(View.GONE);
			this.mListSection.setVisibility(View.VISIBLE);
			return true;
		}
		else if(this.mListSection.getVisibility() == View.VISIBLE)
		{
			this.mListBookInfos.setVisibility(View.GONE);
			this.mListTitle.setVisibility(View.VISIBLE);
			this.mListSection.setVisibility(View.GONE);
			return true;
		}
		if(popback())
		{
			this.mListBookInfos.setVisibility(View.GONE);
			this.mListTitle.setVisibility(View.VISIBLE);
			mAdapterForTitle.notifyDataSetChanged();
			return true;
		}	
		else
		{
			return false;
		}
	}
	public lrnetbookView(Context context) {
		super(context);	
		m_context = (mainActivity)context;
		setView();
	}
	public lrnetbookView(Context context,AttributeSet attrs) {
		super(context, attrs);
		m_context = (mainActivity)context;		
		setView();
	}
	/**
	 * With an anchor view, the menu opens 25 pixels below the view's top on screen and the y
	 * argument is ignored; without one, x and y are used as given. The listener is bound to info
	 * first, so the chosen command acts on that track.
	 */
	public void TogleMenu(View view,int x,int y,TitleInfo info)
	{
		if(view != null)
		{
			mMenuDialog.setListener(mMenuListener,info);
			int[] location = new int[2];
			// 获取在整个屏幕内的绝对坐标
			view.getLocationOnScreen(location);
			mMenuDialog.setPosition(x, location[1] + 25,MenuDialog.MENU_NETBOOK);
			mMenuDialog.show();
		}
		else
		{
			mMenuDialog.setListener(mMenuListener,info);
			mMenuDialog.setPosition(x, y,MenuDialog.MENU_NETBOOK);
			mMenuDialog.show();
		}
	}
	/**
	 * Shows the popup at a fixed 150 by 200 size, shifted 100 left and 10 down from the anchor;
	 * does nothing while it is already showing or after onDestroy.
	 */
	void ShowMenu(View v)
	{
		if (mPopuWindow != null&&!mPopuWindow.isShowing())
		{
			mPopuWindow.setHeight(200);
			mPopuWindow.setWidth(150);
			mPopuWindow.showAsDropDown(v, -100, 10);  //这里就不再这里关闭释放了
		}
	}
	void CloseMenu()
	{
		if (mPopuWindow!=null&&mPopuWindow.isShowing())
		{
			mPopuWindow.dismiss();
			mPopuWindow.update(0, 0, -1, -1);
		}

	}    
	/**
	 * Nulling the field turns later ShowMenu and CloseMenu calls into no-ops.
	 */
	public void onDestroy()
	{
		if (mPopuWindow!=null)
		{
			mPopuWindow.dismiss();
			mPopuWindow = null;
		}
	}
	/**
	 * Loads the hot list only when no titles are held yet, so the first call fills the view and
	 * later calls keep what is shown.
	 */
	public void setViewOn(boolean bIsOn)
	{	
		if(mTitleInfos == null ||mTitleInfos.size()<=0)
			OnHotClick();
	}
		
	/**
	 * Builds the layout and wires the tabs and lists; every click handler relies on the views and
	 * adapters assigned here. The tab handlers differ in album id, item limit and which list they
	 * show first.
	 */
	void setView()
	{	
		mPopuWindow = new NetBookMenuWindow(m_context,"","");
		LayoutInflater mInflate = LayoutInflater.from(m_context);			
		// The dialog comes from the activity, so mainActivity needs mMenuDialog set before it
		// constructs this view, or TogleMenu has nothing to show.
		mMenuDialog = m_context.mMenuDialog;
		
		mInflate.inflate(R.layout.netbookview, this);
		mBookInfo = (ViewGroup)findViewById(R.id.bookinfo);
		mInflate.inflate(R.layout.book_detail, mBookInfo);
		mBookInfo.setVisibility(View.GONE);
		mListTitle = (ListView)findViewById(R.id.listView4);
		mListBookInfos = (ListView)findViewById(R.id.listView3);
		mListSection= (ListView)findViewById(R.id.listView2);
		mViewZuixin = findViewById(R.id.zuixin);
		mViewHot = findViewById(R.id.hot);
		mViewSearch = findViewById(R.id.search);
		mViewAll = findViewById(R.id.all);	
		mViewZuixin.setSelected(true);
		malbumId = defaultID;
		mViewZuixin.setVisibility(View.INVISIBLE);
		// Latest tab: clears the history only when switching from another tab, then loads album
		// "7" into the title list.
		mViewZuixin.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {	
				if (!mViewZuixin.isSelected())
					Reset();	
				mViewZuixin.setSelected(true);
				mViewHot.setSelected(false);
				mViewAll.setSelected(false);
				mStrKey = "GetItemFromNew";
				defaultID = "7";
				mParentInfo = null;
				malbumId = defaultID;
				mPlayListInfos.clear();
				mnMaxNum = 80;
				mbIsShowAll = false;
				mListTitle.setVisibility(View.VISIBLE);
				mListBookInfos.setVisibility(View.GONE);
				mListSection.setVisibility(View.GONE);
				LoadTitle();
			}
		});
		mViewHot.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {		
				OnHotClick();
			}
		});	
		// All tab: album "0" with the page list shown first; mParentInfo is null, so that list has
		// no rows until LoadTitle posts results and switches to the title list.
		mViewAll.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				if (!mViewAll.isSelected())
					Reset();	
				defaultID = "0";
				mParentInfo = null;
				mViewZuixin.setSelected(false);
				mViewHot.setSelected(false);
				mViewAll.setSelected(true);
				mbIsShowAll = true;
				mListTitle.setVisibility(View.GONE);
				mListBookInfos.setVisibility(View.GONE);
				mListSection.setVisibility(View.VISIBLE);
				LoadTitle();
			}
		});		
		
		mViewSearch.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {	
			}
		});		
		
		mAdapterForTitle = new AdapterForTitle();	
		mListTitle.setAdapter(mAdapterForTitle);
		
		mAdapterBookInfo = new PlayListAdapter();
		mListBookInfos.setAdapter(mAdapterBookInfo);	
		
		mListTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Items with flag "2" are books: the book goes into sTitleInfo with a callback
				// that opens its page list on success, and the page list is shown right away. Any
				// other item is a category, and LoadTitle fetches its children by the new
				// mParentInfo's mncodeID.
				mParentInfo = mTitleInfos.get(pos);
				if(mParentInfo.mstrFlag != null && mParentInfo.mstrFlag.equals("2"))
				{
					sTitleInfo = mParentInfo;
					sOnGetPlayList = new OnGetPlayList() {
						
						@Override
						public void GetPlayList(boolean bIsSuccess) {
							if(bIsSuccess)
							{
								mParentInfo = sTitleInfo;
								mListSection.setVisibility(View.VISIBLE);
								mListTitle.setVisibility(View.GONE);
							}
						}
					};
					Intent in = new Intent();
			    	in.setClass(m_context, BookDetailActivity.class);    	
			    	mParentInfo = sTitleInfo;
			    	mListSection.setVisibility(View.VISIBLE);
					mListTitle.setVisibility(View.GONE);
					mAdapterForSection.notifyDataSetChanged();
				}
				else
					LoadTitle();
				
			}
			
		});
		mListBookInfos.setVisibility(View.INVISIBLE);
		mListSection.setVisibility(View.INVISIBLE);
		mListBookInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// Guards against a click landing after mPlayListInfos was swapped for a shorter
				// list; the track is then marked as a web entry, its finished size zeroed and
				// stored with the true flag before playing.
				if (pos<mPlayListInfos.size())
				{
					TitleInfo playinfo = mPlayListInfos.get(pos);
					playinfo.mStrProvince = "netmp3";
					playinfo.mStrCity = "web";
					playinfo.mnFinishSize = 0;
					DownloadData.Instance().UpdateOrInsert(m_context,playinfo,true);
					if (m_context!=null)
					{
						m_context.PlayData(playinfo,true,false);		
					}	
				}
			}
			
		});
		mAdapterForSection = new AdapterForSection();
		mListSection.setAdapter(mAdapterForSection);
		mListSection.setVisibility(View.GONE);
		mListSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// Rows are zero-based and pages one-based: the third row loads page 3 at 100
				// tracks per page.
				LoadPlayList(pos+1);
			}
		});
		
		// The next line hides the parent of the tab views, so the tabs are never shown and the
		// first load comes from setViewOn or a direct OnHotClick call.
		utility.Instance().getIntPreferencesValue(m_context,"startup",0);
		((View)mViewZuixin.getParent()).setVisibility(View.GONE);
	}
	/**
	 * Hot tab: album "0", limit 30, title list shown. Reset runs only when hot was not already
	 * selected, so repeating it keeps the history stack.
	 */
	void OnHotClick()
	{
		if (!mViewHot.isSelected())
			Reset();	
		mViewZuixin.setSelected(false);
		mViewHot.setSelected(true);
		mViewAll.setSelected(false);
		mnMaxNum = 30;
		mbIsShowAll = false;
		mParentInfo = null;
		mStrKey = "GetItemFromHot";
		defaultID = "0";
		malbumId = defaultID;
		mListTitle.setVisibility(View.VISIBLE);
		mListBookInfos.setVisibility(View.GONE);
		mListSection.setVisibility(View.GONE);
		LoadTitle();
	}
	public void doReflash()
	{
		utility.Log("","doReflash");
		// 刷新数据
		getTitleInfo();	
		if(mCurProvince != null &&mCurCity == null)
		{
		}
	}
	public void getTitleInfo()
	{

	}

	/**
	 * Returns 0 for null, empty or non-numeric text, e.g. "12a" gives 0, so callers read 0 as no
	 * number found.
	 */
	int str2Int(String str)
	{
		int n = 0;
		try{
			n = Integer.parseInt(str);
		}catch(Exception e){
		}
		return n;
	}	
	/**
	 * Schedules the redraw one second later instead of at once; handleMessage merges repeats.
	 */
	public void RefreshPlayList()
	{
		mHandler.sendEmptyMessageDelayed(MSG_REFRESHPLAYLIST,1000);
	}
	/**
	 * For a type whose first field is "1" and second the episode total, the next episode is a
	 * clone with the number rewritten in title and URL. Example: type "1:20", title "Story第5集",
	 * url "a/5.mp3" gives "Story第6集" and "a/6.mp3"; at episode 20 it returns null. Other types
	 * fall back to the entry after the one with the same title in mPlayListInfos, or null at the
	 * end or on no match.
	 */
	public TitleInfo getNextTitleInfo(TitleInfo Srcinfo,boolean bIsFoundNext)
	{
		if(Srcinfo != null &&Srcinfo.mStrType != null)
		{
			String []items = Srcinfo.mStrType.split(":");
			if(items != null &&items.length >= 2&&items[0].equals("1"))
			{
				TitleInfo info = Srcinfo.Clone();
				int nTotal = str2Int(items[1]);
		    	// Number between the last 第 and the last 集 of the title, 0 when absent or not
		    	// numeric.
		    	int nBegin1 = info.mStrTitle.lastIndexOf("第");
		    	int nEnd1 = info.mStrTitle.lastIndexOf("集");
		    	int nCurNumber  =  0;
		    	if(nBegin1 >=0 &&nEnd1 > nBegin1)
		    	{
		    		String strCurNumber = info.mStrTitle.substring(nBegin1+1, nEnd1);
		    		nCurNumber = str2Int(strCurNumber);
		    	}
		    	// 查找Url
		    	int nBegin2 = 0;
		    	int nEnd2 = 0;
		    	int nCurNumber2 = 0;
		    	// Number between the last '/' and the last '.' of the URL; a URL lacking either,
		    	// or with them in the wrong order, ends the method with null below.
		    	if(info.mStrUrl != null)
		    	{
		    		nBegin2 = info.mStrUrl.lastIndexOf("/");
		    		nEnd2 = info.mStrUrl.lastIndexOf(".");
		    		if(nBegin2 >=0 &&nEnd2 > nBegin2)
		    		{
		        		String strCurNumber = info.mStrUrl.substring(nBegin2+1, nEnd2);
		        		nCurNumber2 = str2Int(strCurNumber);
		    		}
		    	}
		    	// When title and URL agree or only one yields a number, the larger is used; when
		    	// both are nonzero and differ, the title's number wins, e.g. title 5 and URL 7
		    	// give 5.
		    	if(nCurNumber == nCurNumber2|| nCurNumber == 0||nCurNumber2 == 0)
		    	{
		    		// 以较大的为准
		    		nCurNumber = Math.max(nCurNumber, nCurNumber2);
		    	}
		    	if(nBegin2 >=0 &&nEnd2 >=0 &&nEnd2 > nBegin2)
		    	{
		    		if(nCurNumber >= nTotal)
		    			return null;
		    		// Everything after the last 第 is replaced, so a suffix after 集 is dropped; a
		    		// title with no number gets 第n集 appended, e.g. "Intro" with no numbers
		    		// anywhere becomes "Intro第1集". The URL keeps its directory and always gets an
		    		// .mp3 name.
		    		nCurNumber ++;
		        	if(nEnd1 > 0&&nBegin1 >= 0&&nEnd1 > nBegin1)
		        	{
		        		info.mStrTitle = info.mStrTitle.substring(0,nBegin1+1);
		        		info.mStrTitle += nCurNumber+"集";
		        	}
		        	else 
		        	{
		        		info.mStrTitle += "第"+nCurNumber+"集";
		        	}
		        	if(nEnd2 > 0&&nBegin2 >= 0)
		        	{
		        		info.mStrUrl = info.mStrUrl.substring(0,nBegin2+1);
		        		info.mStrUrl += nCurNumber+".mp3";
		        	}
		    	}
		    	else
		    		return null;
		    	return info;
			}
		}
		if(Srcinfo != null&&Srcinfo.mStrTitle != null)
		{
			// Matching is by title text, so the first entry with an equal title decides the
			// position.
			for(int i =0; i < mPlayListInfos.size();i ++)
			{
				TitleInfo info = mPlayListInfos.get(i);
				// 在播放列表中查找
				if(info != null &&info.mStrTitle != null)
				{
					if(info.mStrTitle.equals(Srcinfo.mStrTitle))
					{
						if(mPlayListInfos.size() > i+1)
						{
							info = mPlayListInfos.get(i+1);
							return info;
						}
						break;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Mirror of getNextTitleInfo: the type check needs the first field only to end in "1", no
	 * upper bound applies, and the number counts down, returning null at episode 1 or below. The
	 * fallback returns the entry before the matching title in mPlayListInfos.
	 */
	public TitleInfo getPreTitleInfo(TitleInfo Srcinfo,boolean bIsFoundNext)
	{
		if(Srcinfo != null &&Srcinfo.mStrType != null)
		{
			String []items = Srcinfo.mStrType.split(":");
			if(items != null &&items.length >= 2&&items[0].endsWith("1"))
			{
				TitleInfo info = Srcinfo.Clone();
				str2Int(items[1]);
		    	int nBegin1 = info.mStrTitle.lastIndexOf("第");
		    	int nEnd1 = info.mStrTitle.lastIndexOf("集");
		    	int nCurNumber  =  0;
		    	if(nBegin1 >=0 &&nEnd1 > nBegin1)
		    	{
		    		String strCurNumber = info.mStrTitle.substring(nBegin1+1, nEnd1);
		    		nCurNumber = str2Int(strCurNumber);
		    	}
		    	int nBegin2 = 0;
		    	int nEnd2 = 0;
		    	int nCurNumber2 = 0;
		    	if(info.mStrUrl != null)
		    	{
		    		nBegin2 = info.mStrUrl.lastIndexOf("/");
		    		nEnd2 = info.mStrUrl.lastIndexOf(".");
		    		if(nBegin2 >=0 &&nEnd2 > nBegin2)
		    		{
		        		String strCurNumber = info.mStrUrl.substring(nBegin2+1, nEnd2);
		        		nCurNumber2 = str2Int(strCurNumber);
		    		}
		    	}
		    	if(nCurNumber == nCurNumber2|| nCurNumber == 0||nCurNumber2 == 0)
		    	{
		    		nCurNumber = Math.max(nCurNumber, nCurNumber2);		    		
		    	}
		    	if(nBegin2 >=0 &&nEnd2 >=0 &&nEnd2 > nBegin2)
		    	{
		    		// Example: 第1集 gives null; 第6集 with a/6.mp3 gives 第5集 with a/5.mp3.
		    		if(nCurNumber <= 1)
		    			return null;
		    		nCurNumber --;
		    		if(nEnd1 > 0&&nBegin1 >= 0&&nEnd1 > nBegin1)
		        	{
		        		info.mStrTitle = info.mStrTitle.substring(0,nBegin1+1);
		        		info.mStrTitle += nCurNumber+"集";
		        	}
		        	else 
		        	{
		        		info.mStrTitle += "第"+nCurNumber+"集";
		        	}
		        	if(nEnd2 > 0&&nBegin2 >= 0)
		        	{
		        		info.mStrUrl = info.mStrUrl.substring(0,nBegin2+1);
		        		info.mStrUrl += nCurNumber+".mp3";
		        	}
		    	}
		    	else
		    		return null;
		    	return info;
			}
		}
		if(Srcinfo != null&&Srcinfo.mStrTitle != null)
		{
			for(int i =0; i < mPlayListInfos.size();i ++)
			{
				TitleInfo info = mPlayListInfos.get(i);
				// 在播放列表中查找
				if(info != null &&info.mStrTitle != null)
				{
					if(info.mStrTitle.equals(Srcinfo.mStrTitle))
					{
						if(i >= 1)
						{
							info = mPlayListInfos.get(i-1);
							return info;
						}
						break;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Runs _LoadTitle on a new LoadChapterThread with the progress dialog shown around it; results
	 * reach the UI only through mHandler.
	 */
	void LoadTitle()
	{
		LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable() {
			
			@Override
			public void run() {
		     	progressbase.instance().ShowProgressDlg(m_context,"提示","正在加载数据");
			    _LoadTitle();
			    progressbase.instance().cancelProgress(0);
			}
		});
		loadChapterThread.start();		
	}
	void _LoadTitle()
	{
		// Runs on the worker thread. The album is the parent's mncodeID when there is one, else
		// defaultID; a null or empty result leaves the shown list and the history untouched.
		if (!mainActivity.s_bIsDestroy)
		{
			malbumId = defaultID;
			if(mParentInfo != null)
			{
				if(mParentInfo.mncodeID != null)
				{
					malbumId = mParentInfo.mncodeID;
				}
			}
			mTmpinfos = LanrenRes.instance().GetClientTypeResource(malbumId);
			if ( mTmpinfos!=null &&mTmpinfos.size()>0)
			{                
				// The swap runs on mHandler's thread. Push comes before mTitleInfos is replaced,
				// so it saves the list being left, paired with the new mParentInfo; mTmpinfos is
				// read when the runnable runs, not when it was posted.
				mHandler.post(new Runnable()
				{

					@Override
					public void run() {
						Push();
						mTitleInfos = mTmpinfos;
                        mListSection.setVisibility(View.GONE);
						mListTitle.setVisibility(View.VISIBLE);
						mListBookInfos.setVisibility(View.INVISIBLE);
						if (mAdapterForTitle != null)
							mAdapterForTitle.notifyDataSetChanged();        
					}      					
				});
			}
		}
	}
	/**
	 * Only books (flag "2") or items without a flag load tracks; other parents are ignored.
	 */
	void LoadPlayList(final  int nPage)
	{
		if(mParentInfo != null&&(mParentInfo.mstrFlag == null || mParentInfo.mstrFlag.equals("2")))
		{
			LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable() {
				
				@Override
				public void run() {
			     	progressbase.instance().ShowProgressDlg(m_context,"提示","正在加载数据:"+mParentInfo.mStrTitle);
				    _LoadPlayList(nPage);
				    progressbase.instance().cancelProgress(0);
				}
			});
			loadChapterThread.start();	
		}		
	}
	String mStrKey = "GetItemFromNew";
	String malbumId = defaultID;
	int mnMaxNum = 80;
	TitleInfo mParentInfo = null;
	/**
	 * History stack: mAllInfos holds earlier title lists, and mLastInfos holds the parent paired
	 * with each. They are pushed and popped together, so both keep the same size.
	 */
	List<List<TitleInfo> > mAllInfos = new ArrayList<List<TitleInfo> >();		
	List<TitleInfo> mLastInfos = new ArrayList<TitleInfo>();
	void Reset()
	{
		mParentInfo = null;
		if(mAllInfos != null)
			mAllInfos.clear();
		if(mLastInfos != null)
			mLastInfos.clear();
	}
    /**
     * Pops one list and parent pair when both stacks hold the same nonzero count; in any other
     * state both are cleared and false is returned, so a mismatched stack never gives a partial
     * restore.
     */
    private boolean popback(){
    	utility.Log("","popback 1 "+mAllInfos.size());
    	if(mLastInfos.size() == mAllInfos.size() &&mAllInfos.size() > 0)
    	{
    		mParentInfo = mLastInfos.remove(mLastInfos.size()-1);
    		mTitleInfos = mAllInfos.remove(mAllInfos.size()-1);
    		utility.Log("","popback 2");
			return true;
    	}
		else
			Reset();
		return false;
    }
    /**
     * Saves nothing for top-level loads (mParentInfo null) or while no list is shown. The same
     * parent object twice in a row is stacked once (reference comparison), so reloading one
     * category adds no extra back step.
     */
    private boolean Push()
    {
    	utility.Log("","Push 1 "+mAllInfos.size());
    	if(mTitleInfos == null || mTitleInfos.size() <= 0 || mParentInfo == null)
    		return false;
    	utility.Log("","Push 2 "+mAllInfos.size());
    	// 同一父节点不重复入栈
    	if(mLastInfos.size() <= 0 ||mLastInfos.size() > 0&&mLastInfos.get(mLastInfos.size()-1) != mParentInfo)
    	{
    		mAllInfos.add(mTitleInfos);
			mLastInfos.add(mParentInfo);
			utility.Log("","Push 3 "+mAllInfos.size());    		
    	}	
    	return true;
    }
	/**
	 * Returns false for a null or empty list. Otherwise the test reads mParentInfo's flag, not the
	 * entries': any non-null entry with a parent flag ending in "0" gives false, else true.
	 */
	boolean IsBottom(List<TitleInfo> infos)
	{
		boolean bLastBottom = false;
		if(infos != null&&infos.size() > 0)
		{
			for(int i =0; i < infos.size();i ++)
		    {
		    	TitleInfo titleInfo = infos.get(i);
		    	if(titleInfo != null)
		    	{
		    		if(mParentInfo.mstrFlag.endsWith("0"))
		    		{
		    			return bLastBottom;
		    		}
		    	}
		    }
			bLastBottom = true;
		}
		return bLastBottom;
	}
	List<TitleInfo> mTmpinfos = null;
	/**
	 * Fetches page nPage, at up to 100 tracks, for the current parent on the worker thread, then
	 * shows the track list on mHandler's thread.
	 */
	void _LoadPlayList(final  int nPage)
	{
		if (!mainActivity.s_bIsDestroy)
		{
			final List<TitleInfo> infos = LanrenRes.instance().ClientGetBookRes(mParentInfo.mncodeID,nPage, 100);	
			mHandler.post(new Runnable()
			{

				@Override
				public void run() {
					// The page's own list, not mTmpinfos that _LoadTitle fills, so a title load
					// running at the same time cannot swap results with it. A failed fetch gives an
					// empty list, never null.
					mPlayListInfos = infos;
					mListSection.setVisibility(View.GONE);
					mListBookInfos.setVisibility(View.VISIBLE);
					mListTitle.setVisibility(View.INVISIBLE);
					if (mAdapterBookInfo != null)
						mAdapterBookInfo.notifyDataSetChanged();        
				}      					
			});
		}
	}
	

	final static int MSG_REFRESHPLAYLIST = 10;	
	/**
	 * Bound to the looper of the thread that constructs the view, which is where every posted list
	 * swap and redraw runs.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (!sbIsDesroy)
			{
				switch (msg.what) {
				case MSG_REFRESHPLAYLIST:
					// Drops other queued refreshes, so a burst of RefreshPlayList calls within a
					// second yields one redraw.
					mHandler.removeMessages(MSG_REFRESHPLAYLIST);
					if (mAdapterBookInfo != null)
						mAdapterBookInfo.notifyDataSetChanged();
					break;	
				}
				super.handleMessage(msg);					
			}

		}
	};
	/**
	 * One row per 100 tracks of mParentInfo, and no rows while no parent is set.
	 */
	class AdapterForSection extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			if (mParentInfo == null)
				return 0;
			// Ceiling division by 100: 250 items give 3 pages, 100 give 1, 101 give 2; 0 gives 1
			// because -1/100 truncates to 0 in Java.
			return (mParentInfo.mItemCount-1)/100+1;
		}

		@Override
		public Object getItem(int index)
		{
			return null;
		}

		@Override
		public long getItemId(int id)
		{
			return 0;
		}

		@Override
		public View getView(int index, View oldview, ViewGroup vg)
		{
			View view = m_context.getLayoutInflater().inflate(R.layout.listitem2, null);    	
			TextView tv = (TextView)view.findViewById(R.id.TextView01);    
			TextView tv2 = (TextView)view.findViewById(R.id.verinfo);  // 版本信息
			ImageView img = (ImageView)view.findViewById(R.id.ImageView01);
			ImageView imgmore = (ImageView)view.findViewById(R.id.ImageView02);
			imgmore.setVisibility(View.GONE);
			tv.setText("第"+(index+1)+"页");
			tv.setTextColor(0xff202020);
			// Odd rows get a faint grey tint for striping.
			if ((index&0x1)!=0)
				view.setBackgroundColor(0x20808080);
	          
	        return view;
		}			
	}
	/**
	 * Rows follow mTitleInfos by position, the same index the title click handler uses to pick
	 * mParentInfo.
	 */
	class AdapterForTitle extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			if (mTitleInfos == null)
				return 0;
			return mTitleInfos.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{			
			return 0;
		}

		@Override
		public View getView(int index, View oldview, ViewGroup vg)
		{
			TitleInfo info = mTitleInfos.get(index);
			View view = m_context.getLayoutInflater().inflate(R.layout.book_item, null);  
			TextView tv = null; 
	    	tv = (TextView)view.findViewById(R.id.dir_name);  	
	    	TextView tv2 = (TextView)view.findViewById(R.id.book_announcer);  
	    	TextView tv3 = (TextView)view.findViewById(R.id.dir_count); 
	    	TextView tv4 = (TextView)view.findViewById(R.id.book_hot);
	        tv.setText(info.mStrTitle);
		    // Book rows (flag "2") show broadcaster, episode count and popularity, each only when
		    // set; with DEBUG_MODE below 2 the mncodeID is appended to the broadcaster. Other rows
		    // show the broadcaster line only in that debug mode.
		    if(info.mstrFlag != null && info.mstrFlag.equals("2"))
		    {
			    if (info.mBroadcaster!=null)
			    {
			    	tv2.setText("播音:"+info.mBroadcaster+( (utility.DEBUG_MODE < 2)?info.mncodeID:""));
			    }
			    if (info.mItemCount != 0)
			    {
			    	tv3.setText("集数:"+info.mItemCount);
			    }
			    if(info.mnPopular != 0)
			    {
			    	tv4.setText("热门数:"+info.mnPopular);
			    }
		    }
		    else
		    {
			    if (utility.DEBUG_MODE < 2)
			    {
			    	tv2.setText("播音:"+info.mBroadcaster+( (utility.DEBUG_MODE < 2)?info.mncodeID:""));
			    }
		    }
			if ((index&0x1)!=0)
				view.setBackgroundColor(0x20808080);

			return view;
		}			
	}
	/**
	 * Takes the track from the clicked view's tag, or else from its parent's tag as
	 * PlayListAdapter sets it, then queues it with the finished flag cleared.
	 */
	View.OnClickListener mOnDownLoadClick = new View.OnClickListener() {    	
		@Override
		public void onClick(View v) {      
			TitleInfo info = (TitleInfo)v.getTag();	        	
          	if (info==null)
              	info = (TitleInfo)((View)v.getParent()).getTag();
			info.mnIsFinish = 0;
			Toast.makeText(m_context, info.mStrTitle+
					"添加到下载列表", Toast.LENGTH_SHORT).show();
			DownloadData.Instance().UpdateOrInsert(m_context,info,false);
		}
		
	};    		
	/**
	 * Opens the track menu below the clicked view at x 50, using the same tag lookup as
	 * mOnDownLoadClick.
	 */
	View.OnClickListener mOnMoreClick = new View.OnClickListener() {    	
		@Override
		public void onClick(View v) 
		{          	
			TitleInfo info = (TitleInfo)v.getTag();	        	
          	if (info==null)
              	info = (TitleInfo)((View)v.getParent()).getTag();
            TogleMenu(v,50,0,info);			
		}
		
	};    
	/**
	 * Runs the given Runnable once on its own thread; with a null Runnable the thread ends at
	 * once.
	 */
	public class LoadChapterThread extends Thread
	{
		Runnable mRunnable = null;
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
	/**
	 * Callback reporting whether the selected book's track list was obtained; the instance stored
	 * in sOnGetPlayList opens the page list on success.
	 */
	public interface OnGetPlayList
	{
		public void GetPlayList(boolean bIsSuccess);
	}	
	class PlayListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			if (mPlayListInfos == null)
				return 0;
			return mPlayListInfos.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int index, View oldview, ViewGroup vg)
		{
			TitleInfo playitem = mPlayListInfos.get(index);
				LayoutInflater factory = m_context.getLayoutInflater();
                View view = factory.inflate(R.layout.listitem2, null);
                   
				TextView tv = (TextView)view.findViewById(R.id.TextView01); 
				TextView tv2 = (TextView)view.findViewById(R.id.verinfo);  // 版本信息
				ImageView img = (ImageView)view.findViewById(R.id.ImageView01);   
				// The row, imgmore's parent, carries the track as its tag, so mOnMoreClick finds
				// it whether the row or the icon is tapped.
				ImageView imgmore = (ImageView)view.findViewById(R.id.ImageView02);   
				((View)imgmore.getParent()).setTag(playitem);
				((View)imgmore.getParent()).setOnClickListener(mOnMoreClick);
				imgmore.setOnClickListener(mOnMoreClick);	
				tv.setText(playitem.mStrTitle+ (utility.DEBUG_MODE < 2?playitem.mstrFlag:""));  
				// The track whose title equals the one the activity is playing is drawn blue,
				// others dark grey; matching is by title text only.
				if (m_context.mPlayingInfo!=null&&m_context.mPlayingInfo.mStrTitle!=null&&playitem.mStrTitle!=null&&playitem.mStrTitle.equals(m_context.mPlayingInfo.mStrTitle))
				{   
		        	tv.setTextColor(0xff003399);
				}
				else
				{
					if (tv!=null)
		        		tv.setTextColor(0xff333333);
				}
		
			if ((index&0x1)!=0)
				view.setBackgroundColor(0x20808080);
			return view;
		}			
	}
}
