/*
 * Searches for online text titles and shows them one page at a time. The search button reads the
 * keyword, builds a paged query URL and starts a worker thread. That thread fetches and parses the
 * results, and the new list is swapped in on the UI thread. The list puts a page bar row above and
 * below the titles, and its buttons step mnCurPage and rerun the same query. Tapping a title opens
 * the chapter reader in web mode through static fields, while each row's more-button opens the
 * shared menu dialog, whose listener updates the title's stored record. A progress dialog and a
 * delayed timeout message, both run through mHandler, bracket each load.
 */
package com.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.EsouParser;
import com.base.EsuoTitle;
import com.base.HttpDownloader;
import com.ts.cjjz.R;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.melritix.ChapterReaderActivity;
import com.melritix.DownloadChapter;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class TxtSearchView extends RelativeLayout 
{
	/**
	 * Checked by the load, dialog and handler paths, which all return early once it is true; being
	 * static, it applies to every instance at once.
	 */
	static boolean sbIsDesroy = false;	
	mainActivity m_context = null;
	MenuDialog mMenuDialog = null;
	ImageButton mSearchBt = null;
	EditText 	mSearchEdit = null;
	ListView mListView1 = null;
	ListView mListView2 = null;
	List<TitleInfo> mCitys = null;
	List<TitleInfo> mTitleInfos = null;
	AdapterForChapter mAdapterForChapter = null;
	String mCurCity = null;
	String mCurProvince = null;
	
	/**
	 * 1-based page number sent as pageId; the adapter also uses it to number rows across pages.
	 */
	int mnCurPage = 1;
	/**
	 * Titles requested per page; only a full page of this many results lets NextPage advance.
	 */
	int	mnPageSize = 20;
	/**
	 * URL of the newest requested load, compared by _LoadTitle so that results of older requests
	 * are dropped.
	 */
	String mCurLoadUrl = "";
	/**
	 * Titles of the page shown; null until the first load finishes, which keeps the list empty
	 * through getCount.
	 */
	List<EsuoTitle> mCurEsuoTitles = null;
	
	/**
	 * Keyword captured when the search button is pressed, so page turns reuse it even if the edit
	 * box has changed since.
	 */
	String mCurSearch = ""; 
	
	public TxtSearchView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// The cast requires a mainActivity context, which supplies the menu dialog, the inflater
		// and the soft-input helper.
		m_context = (mainActivity)context;
		setView();
	}
	
	public TxtSearchView(Context context)
	{
		super(context);
		m_context = (mainActivity)context;
		setView();
	}
	
	
	/**
	 * Always returns false, so this view never consumes a back press.
	 */
	public boolean back()
	{
		return false;
	}
	

	void setView()
	{
		// The menu dialog is shared with the activity, so TogleMenu rebinds its listener before
		// each show.
		mMenuDialog = m_context.mMenuDialog;
		LayoutInflater.from(m_context).inflate(R.layout.txt_search, this);
		
		mSearchBt = (ImageButton)findViewById(R.id.search_button);
		mSearchEdit = (EditText) findViewById(R.id.local_search_edt);
		// -1 is the ARGB int for opaque white.
		mSearchEdit.setTextColor(-1);
		
		mListView1 = (ListView)findViewById(R.id.listView1);
		mListView2 = (ListView)findViewById(R.id.listView2);
		mAdapterForChapter = new AdapterForChapter();
		
		mSearchBt.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mCurSearch = mSearchEdit.getText().toString();
				// A new search always restarts at page 1.
				mnCurPage = 1;
				seekpage(mnCurPage);
				
				m_context.HindeSoftInput();
			}
		});
		
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// the first row is the page bar, so list items start at position 1
				int pos = position - 1;
				// Drops taps on the page bar rows; e.g. with 20 titles, positions 0 and 21 give
				// pos -1 and 20, both out of range.
				if (pos >= 0 && pos < mCurEsuoTitles.size())
				{
					EsuoTitle title = mCurEsuoTitles.get(pos);
					// The chosen title reaches the reader through these static fields rather than
					// through the intent.
					ChapterReaderActivity.sstrTitleName = null;
					ChapterReaderActivity.sCurTitle = title;
					ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_WEB;
					Intent in = new Intent();
					in.setClass(m_context, ChapterReaderActivity.class);
					m_context.startActivity(in);				
				}
			}
		});

		mListView1.setAdapter(mAdapterForChapter);
		
		mListView2.setVisibility(View.GONE);
	}
	
	public void doReflash()
	{
	}
	
	/**
	 * Records the URL as the newest request before the thread starts, so a load still running for
	 * an older URL sees the mismatch and discards its result.
	 */
	void LoadTitle(final String strUrl)
	{
		mCurLoadUrl = strUrl;
		LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the worker thread; ShowProgressDlg only posts the dialog creation to the
				// handler and queues the timeout message.
				ShowProgressDlg("提示", "正在加载数据",TMMESSAGE,TIMEOUT);

				_LoadTitle(strUrl);
				
				// Posts a dismissal only if the dialog already exists by now; otherwise the
				// refresh posted from _LoadTitle closes it.
				cancelProgress();	
			}
		});
		
		loadChapterThread.start();		
		
	}
	
	void _LoadTitle(final String strUrl)
	{
		if (sbIsDesroy)
			return;
		// A newer search or page turn replaces mCurLoadUrl; a stale load returns here, or on the
		// UI thread below, instead of overwriting the newer results.
		if (mCurLoadUrl.equals(strUrl) == false)
			return;

		// This runs on the worker thread; the titles are swapped in on the UI thread, where the
		// adapter is told of the change and the dialog, shown by then, is closed.
		final List<EsuoTitle> titles = EsouParser.Instance().InitEsouTitle(m_context, strUrl);
		if (mHandler != null)
		{
			mHandler.post(new Runnable() {
		        public void run() 
		        {
		        	// Rechecked on the UI thread because another search may have started while
		        	// parsing ran.
		        	if (mCurLoadUrl.equals(strUrl) == false)
		        		return;
		        	mCurEsuoTitles = titles;
		        	mAdapterForChapter.notifyDataSetChanged();
		        	cancelProgress();
		        } 
			});			
		}
	}
	
	void PrePage()
	{
		// Shows a message instead of going below page 1.
		if (mnCurPage > 1)
		{
			mnCurPage--;
			seekpage(mnCurPage);
		}
	    else
	    	mainActivity.ShowMessage("已经是第一页");
	}
	
	void NextPage()
	{
		// A page shorter than mnPageSize is taken as the last; e.g. with 20 per page, 20 results
		// allow a next page and 13 do not.
		if (mCurEsuoTitles != null && mCurEsuoTitles.size() >= mnPageSize)
		{
			mnCurPage++;
			seekpage(mnCurPage);
		}
	    else
	    	mainActivity.ShowMessage("已经到最后一页");
	}
	
	/**
	 * The page number in the URL comes from mnCurPage, and each caller passes that same value.
	 */
	void seekpage(int nPage)
	{
		String keyword = mCurSearch;
		// Percent-encodes the keyword so spaces and non-ASCII text fit in the query string.
		String ecodestr = URLEncoder.encode(keyword);
		utility.Log("", "onClick " + ecodestr);
		
		String strUrl = "http://api.easou.com/api/android/search.m?cid=eef_&word=";
		strUrl += ecodestr;
		// e.g. page 3 with 20 per page appends pageId=3 and count=20.
		strUrl += "&type=1&pageId=" + mnCurPage;
		strUrl += "&count=" + mnPageSize + "&esid=YOUR_ESID";
		
		LoadTitle(strUrl);
	}

	
	/**
	 * Shows the shared menu for info with the given item set. With an anchor view it is placed at
	 * x, 25 pixels below the view's top on screen; without one it goes at x, y as given.
	 */
	public void TogleMenu(View view , int x , int y , TitleInfo info , int[] itens)
	{
		if (view != null)
		{
			mMenuDialog.setListener(mMenuListener , info);
			int [] location = new int[2];
			view.getLocationOnScreen(location);
			mMenuDialog.setPosition(x, location[1]+25 , itens);
			mMenuDialog.show();
		}
		else
		{
			mMenuDialog.setListener(mMenuListener, info);
			mMenuDialog.setPosition(x, y , itens);
			mMenuDialog.show();
		}
	}

	/**
	 * Same placement as the overload above, with the NETBOOK_SEARCH item set fixed.
	 */
	public void TogleMenu(View view , int x , int y , TitleInfo info)
	{
		if (view != null)
		{
			
			mMenuDialog.setListener(mMenuListener , info);
			int [] location = new int[2];
			view.getLocationOnScreen(location);
			mMenuDialog.setPosition(x, location[1]+25 , MenuDialog.NETBOOK_SEARCH);
			mMenuDialog.show();
		}
		else
		{
			mMenuDialog.setListener(mMenuListener, info);
			mMenuDialog.setPosition(x, y , MenuDialog.NETBOOK_SEARCH);
			mMenuDialog.show();
		}
	}


	/**
	 * Row more-button handler. The TitleInfo tag is set on the button's parent, so a tap on the
	 * image itself falls back to the parent's tag.
	 */
	OnClickListener mOnFinishMoreClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			TitleInfo  info = (TitleInfo)v.getTag();
			if (info == null)
				info = (TitleInfo)((View)v.getParent()).getTag();

			TogleMenu(v ,50 ,0,info , MenuDialog.NETBOOK_SEARCH);
		}
	};
	
	/**
	 * Resets mnIsFinish to 0, shows a toast with the title and writes the record through
	 * DownloadData.
	 */
	OnClickListener mOnDownLoadClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			TitleInfo  info = (TitleInfo)v.getTag();
			if (info == null)
				info = (TitleInfo)((View)v.getParent()).getTag();
			info.mnIsFinish = 0;
			// A duration of 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(m_context, info.mStrTitle + "添加到下载列表" , 0).show();
			DownloadData.Instance().UpdateOrInsert(m_context,info,false);		
		}
	};	
	
	
	/**
	 * Like mOnFinishMoreClick, but uses the overload that supplies NETBOOK_SEARCH itself.
	 */
	OnClickListener mOnMoreClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			TitleInfo  info = (TitleInfo)v.getTag();
			if (info == null)
				info = (TitleInfo)((View)v.getParent()).getTag();
			TogleMenu(v ,50 ,0,info);
		}
	};
	
	/**
	 * Returns -1 when no title is bound and 0 otherwise; most cases edit fields of info and write
	 * it back through DownloadData.UpdateOrInsert.
	 */
	MenuDialog.MenuListener mMenuListener =  new MenuDialog.MenuListener() 
    {
		@Override
		public int OnMessage(int what, TitleInfo info) 
		{
			if (info != null)
			{
				switch (what)
	            {
	            case MenuDialog.MENU_REMOVEFAV:
	            {
	            	info.mnFavLevel = 2;
	            	DownloadData.Instance().UpdateOrInsert(m_context,info,false);
	            	break;
	            }
	            case MenuDialog.MENU_ADDTOFAV:
                {
                	if (info != null)
                	{
                		if(info.mnIsFinish == 10)
                		{
                			info.mnIsFinish = 11;
                		}
                		// Puts the title above every current favourite: e.g. if the highest stored
                		// level is 35, this one gets 45.
                		info.mnFavLevel = DownloadData.Instance().getMaxFavLevel(m_context) +  10;
                		Toast.makeText(m_context, info.mStrTitle + "添加到下载列表"+ info.mnIsFinish , 0).show();
                		DownloadData.Instance().UpdateOrInsert(m_context,info,false);                		
                	}
                    break;
                }
	            case MenuDialog.MENU_PLAY:
	            {
		    		OnItemClickComon(info);
	            	break;
	            }
	            case MenuDialog.MENU_DOWNLOAD:
	            case MenuDialog.MENU_REDOWNLOAD:
            	{
            		// Local titles only get a toast; txt titles from elsewhere open the chapter
            		// download activity and return early, skipping the generic resume below.
            		if (info.mStrCity.equals("local"))
            		{
            			if (info.mStrCity.contains("local"))
            				Toast.makeText(m_context, "本地文件，无须下载.", 0).show();
            		}
            		else if (info.mStrProvince.contains("txt"))
            		{
            			DownloadChapter.sInfo = info;
    					Intent in = new Intent();
    					in.setClass(m_context, DownloadChapter.class);
    					m_context.startActivity(in);
    					return 0;
            		}
            		
            		// Every other title has its error and finish fields cleared and saved, and
            		// HttpDownloader.ivalidate is called after the save.
            		info.mnConnectError = 0;
	            	info.mnIsFinish = 0;
            		Toast.makeText(m_context, info.mStrTitle + "继续下载", 0).show();
            		DownloadData.Instance().UpdateOrInsert(m_context,info,false);
            		HttpDownloader.Instance().ivalidate();
            		break;
            	}
	            case MenuDialog.MENU_PAUSE:
	            {
	            	// Pause stores mnConnectError 2 with mnIsFinish 0, in the same
	            	// save-then-ivalidate order as resume.
	            	info.mnConnectError = 2;
	            	info.mnIsFinish = 0;
	            	
	            	Toast.makeText(m_context, info.mStrTitle + "暂停下载", 0).show();
	            	DownloadData.Instance().UpdateOrInsert(m_context,info,false);	            		
	            	HttpDownloader.Instance().ivalidate();
	            	break;
	            }
	            case MenuDialog.MENU_REMOVE:
	            {
	            	info.mnIsFinish = 3;
	            	Toast.makeText(m_context, info.mStrTitle + "删除下载任务", 0).show();
	            	DownloadData.Instance().UpdateOrInsert(m_context,info,false);
            		HttpDownloader.Instance().ivalidate();
	            	break;
	            }
	            
	            case MenuDialog.MENU_DELETEFILE:
	            {
	            	info.mnConnectError = 0;
	            	info.mnIsFinish = 4;
	            	info.mnFinishSize = 0;
	            	info.mnTotalSize = 0;
	            	// The record is saved with cleared sizes whether or not the delete succeeds;
	            	// the toast appears only on success.
	            	File file = new File(info.mStrLocalUrl);
		            	if (file != null && file.delete())
		            	{
		            		Toast.makeText(m_context, "删除文件 "+info.mStrLocalUrl, 0).show();
		            	}
	            	DownloadData.Instance().UpdateOrInsert(m_context,info,false);
            		HttpDownloader.Instance().ivalidate();
	            	break;
	            }
	            
	            default:
	            {
	                break;
	            }
	            }
			}
			else
			{
				return -1;
			}
			return 0;
		}
    };
    
    
    
    /**
     * Chooses how to open a title from its province and city fields. Local txt opens the reader in
     * text mode by title name, and web txt decodes the stored string back into an EsuoTitle.
     * Anything else goes to the activity's PlayData.
     */
    void OnItemClickComon(TitleInfo  info)
    {
		if (info.mStrProvince.equals("txt") && info.mStrCity.equals("local"))
		{
			ChapterReaderActivity.sLocalTxtName = info.mStrTitle;
			ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
			Intent in = new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);
			m_context.startActivity(in);				
		}
		else if (info.mStrProvince.equals("txt") && info.mStrCity.equals("web"))
		{
			// mStrLocalUrl holds the title serialized by EsInfo2Str in getView; a null decode
			// opens nothing.
			EsuoTitle esInfo = ChapterReadView.Str2EsInfo(info.mStrLocalUrl);
			if (esInfo != null)
			{
				ChapterReaderActivity.sstrTitleName = null;
				ChapterReaderActivity.sCurTitle = esInfo;
				ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_WEB;
				Intent in = new Intent();
				in.setClass(m_context, ChapterReaderActivity.class);
				m_context.startActivity(in);				
			}
		}
		else if (m_context != null)
		{
			m_context.PlayData(info , true , false);
		}
    }
    

    ProgressDialog mProgressDialog = null;
    /**
     * Acts only on the timeout message: it closes the dialog still open after TIMEOUT ms and, when
     * enabled, shows a timeout toast.
     */
    Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (sbIsDesroy)
				return;
			if (msg.what == TMMESSAGE)
			{
				if (mHandler != null)
					mHandler.removeMessages(msg.what);
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				if (utility.sbIsShowTimeOut)
					Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Milliseconds before the timeout message fires.
	 */
	int TIMEOUT = 20000;
	int TMMESSAGE = 1;
    /**
     * Callable from any thread; the dialog itself is created by a runnable posted to the handler's
     * thread.
     */
    void ShowProgressDlg(final String title , final String message , int DelayMsg , int DelayTime)
    {
    	if (sbIsDesroy || m_context == null)
    		return;
    	// Any earlier dialog is dismissed first, so only one is tracked in mProgressDialog.
    	if (mProgressDialog != null)
    	{
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
    	if (mHandler != null)
		{
			mHandler.post(new Runnable() {
		        public void run() 
		        {
					// Indeterminate and cancelable; the empty cancel listener means cancelling
					// only closes the dialog while the load goes on.
					mProgressDialog = ProgressDialog.show(m_context, title, message, true, true, new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog) 
						{
						}
					});			
		        } 
			});			
		}
		// This is queued even when the dialog is never shown; cancelProgress removes it when the
		// dialog is closed.
		mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);    	
    }
    
    void cancelProgress()
    {
    	if (sbIsDesroy || m_context == null)
    		return;
    	// If the dialog has not been created yet by the posted runnable, nothing is dismissed here;
    	// the posted list refresh calls this again once it has been.
    	if (mProgressDialog != null && mHandler != null)
			mHandler.post(new Runnable() {
		        public void run() 
		        {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					mProgressDialog = null;
					// Removing TMMESSAGE stops the pending timeout, so no late timeout toast
					// follows a normal finish.
					mHandler.removeMessages(TMMESSAGE);
		        } 
			});			
    }
	
	/**
	 * Every row inflates a fresh layout and convertView is not reused, so no recycled state has to
	 * be reset.
	 */
	class AdapterForChapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			// one page bar row before and one after the titles
			return mCurEsuoTitles == null ? 0 : (mCurEsuoTitles.size() + 2);
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows 0 and size+1 are the page bars; e.g. with 20 titles, rows 0 and 21.
			if (position == 0 || position >= (mCurEsuoTitles.size() + 1))
			{
				convertView = m_context.getLayoutInflater().inflate(R.layout.pagebuttom, null);
				convertView.findViewById(R.id.prepage).setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						PrePage();
					}
				});
				convertView.findViewById(R.id.nextpage).setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						NextPage();
					}
				});
				
				TextView textView = (TextView) convertView.findViewById(R.id.textView1);
				textView.setText("第"+ mnCurPage + "页");
				convertView.setOnClickListener(null);
				return convertView;
			}
			else
			{
				// Shifts past the top bar so that position indexes mCurEsuoTitles.
				--position;
				EsuoTitle info = mCurEsuoTitles.get(position);
				convertView = m_context.getLayoutInflater().inflate(R.layout.listitem2, null);

				TextView text = (TextView)convertView.findViewById(R.id.TextView01);
				TextView verInfo = (TextView)convertView.findViewById(R.id.verinfo);
				
				ImageView imageMore = (ImageView)convertView.findViewById(R.id.ImageView02);
				ImageView imageBookmark = (ImageView)convertView.findViewById(R.id.ImageView03);
				
				ProgressBar mProgressBar = (ProgressBar )convertView.findViewById(R.id.progressBar);
				
				mProgressBar.setVisibility(View.GONE);
				((View)imageBookmark.getParent()).setVisibility(View.GONE);
				((View)imageMore.getParent()).setVisibility(View.VISIBLE);
				
				// Looks up the stored record for this web title by name. If none exists, one is
				// created and saved, so the menu always has a TitleInfo to act on.
				TitleInfo mInfo = DownloadData.Instance().getTitleInfo(null,  "txt" , "web",  info.name);
				if (mInfo == null)
				{
					mInfo = new TitleInfo();
					mInfo.mStrProvince = "txt";
					mInfo.mStrCity = "web";
					mInfo.mStrTitle = info.name;
					mInfo.mnIsFinish = 5;
					if (info.mCurChapterName == null)
						info.mCurChapterName = "";
					// Serializes the search title into mStrLocalUrl, which OnItemClickComon later
					// decodes with Str2EsInfo; a null chapter name is replaced with an empty one
					// first.
					mInfo.mStrLocalUrl = ChapterReadView.EsInfo2Str(info);
					// Seconds since the epoch, narrowed to int.
					mInfo.mnLastPlayTime = (int) (System.currentTimeMillis()/1000);
					DownloadData.Instance().UpdateOrInsert(m_context, mInfo, false);						
				}				
				
				if (mInfo != null)
					((View)imageMore.getParent()).setTag(mInfo);
				((View)imageMore.getParent()).setOnClickListener(mOnFinishMoreClick);
				imageMore.setOnClickListener(mOnFinishMoreClick);
				
				// Numbers rows across pages: e.g. index 4 on page 3 with 20 per page shows 45.
				text.setText((position + 1 + (mnCurPage - 1)*mnPageSize)+ ". " +  info.name);
				
				// Odd indexes get a translucent grey background for striping; even rows keep the
				// layout's own background.
				if ((position & 0x1) != 0)
				{
					convertView.setBackgroundColor(0x20808080);
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Runs the given runnable once on its own thread, and does nothing if it is null.
	 */
	public class LoadChapterThread extends Thread 
	{
		Runnable mRunnable = null;
		
		public LoadChapterThread(Runnable run)
		{
			this.mRunnable = run;
		}
		public void run() 
		{
			if (mRunnable != null)
				mRunnable.run();
		}
	}
}
