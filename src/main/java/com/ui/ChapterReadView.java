/*
 * Shows a book and reads it aloud, either a local text file paged by TextFileLoader or a web book
 * whose chapter lists and chapter text come from EsouParser on background threads. The view moves
 * from a list of 30-chapter groups (mListView1) to that group's chapter list (mListBookPage) and
 * then to the reader (MyTextView or the WebView); back() walks the same path in reverse. Page
 * moves go through NextPage, PrePage and SeekPage, while the host's seek bar and gallery reach
 * SeekPage through a 2-second MSG_SEEKPAGE debounce on the handler. Playback runs on TTSEngine,
 * whose empty-queue callback moves to the next page automatically. Position is saved through
 * DownloadData as a "page,0,offset" string that LoadLastRead parses back. setRootView must run
 * before the seek and title code can update anything, and OnDestroy removes the activity from a
 * static map so that late handler messages are ignored.
 */
package com.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.EsouChaterDataHandle;
import com.base.EsouChaterHandle;
import com.base.EsouParser;
import com.base.EsuoTitle;
import com.base.HttpDownloader;
import com.base.umengutility;
import com.weldavo.TTSEngine;
import com.zalratec.MyTextView;
import com.zalratec.TTsTextParser;
import com.zalratec.TextFileLoader;
import com.ts.cjjz.R;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.melritix.BackgroundActivity;
import com.melritix.ChapterReaderActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ChapterReadView extends RelativeLayout {
 
	/**
	 * When true and myTextView exists, text goes to MyTextView, which splits a page into
	 * sub-pages; otherwise the text is wrapped in HTML and loaded into the WebView.
	 */
	public static boolean mbUsingTxtReader=true;
	/**
	 * Delay for MSG_TOGLECONTROL on the root handler. Every seek bar change removes and re-sends
	 * it, so it arrives only 10 s after the last change.
	 */
	static final int TOGLECONTROL_TIME=10*1000;
	public final int MSG_TOGLECONTROL=21;
	// activities that are still alive, keyed by their string form
	static HashMap<String,String> sMapAcitvity=new HashMap<String,String>();
	
	/**
	 * MSG_SEEKPAGE is debounced: each scheduling removes the pending copy first, so SeekPage runs
	 * only once the 2-second delay passes without a new change.
	 */
	static int MSG_SEEKPAGE=2;
	static int MSG_SEEKPAGETIME=2*1000;
	
	/**
	 * Read by CanPlayNext, which refuses auto-advance on web books while either flag is set; ReSet
	 * clears both.
	 */
	boolean mbIsPlayError=false;
	boolean mbIsPlayEnd=false;
	/**
	 * Counts TMMER ticks while progressDialog is non-null; CheckPregressForTimeOut dismisses the
	 * dialog once the count passes 20.
	 */
	int mnShowProgressCount=0;
	MyTextView myTextView=null;
	/**
	 * Time of the last automatic NextPage, used to allow at most one auto-advance per 20 s.
	 */
	long mnLastNextTime=0;
	/**
	 * Counts CanPlayNext calls made while mbIsPlayError is set; the seventh such call clears the
	 * error.
	 */
	int mnErrorCount=0;
	Activity m_context=null;
	ProgressDialog progressDialog=null;
	/**
	 * Receives the timeout, seek-debounce and timer messages, and also runs the UI runnables
	 * posted from the loader threads.
	 */
	Handler handler=new Handler()
	
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Once OnDestroy has removed the activity from the map, delayed messages still in the
			// queue do nothing.
			if(IsActivityOff(m_context)){//拔出页面
				return;
			}
			// TMMESSAGE is scheduled TIMEOUT ms ahead by ShowProgressDlg, so it arrives only if
			// cancelProgress did not remove it first; the dialog is then dismissed and the timeout
			// toast shown if enabled.
			if(msg.what==TMMESSAGE)
			{
				handler.removeMessages(TMMESSAGE);
				if(progressDialog!=null)
					progressDialog.dismiss();
				if(utility.sbIsShowTimeOut)
					Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT) .show();
			}
			else if(MSG_SEEKPAGE==msg.what)
			{
				// The sought page starts from its beginning. The gallery is 0-based, so a selected
				// item 4 seeks page 5.
				mnLastPlayOffset=0;
				utility.Log("", "SeekPage()"+mControlSeekBar.getProgress());
				if(mGallery!=null)
					SeekPage(mGallery.getSelectedItemPosition()+1);
				handler.removeMessages(MSG_SEEKPAGE);
			}
			else if(TMMER==msg.what)
			{
				// Each TMMER message reposts itself, so the check keeps running every 2 s until
				// OnDestroy removes TMMER.
				CheckPregressForTimeOut();
				handler.sendEmptyMessageDelayed(TMMER, 2000);
			}
			else if(TMMERSEEK==msg.what)
			{
				// TMMERSEEK is scheduled by UpdataProgress; when it arrives it is only cleared.
				handler.removeMessages(TMMERSEEK);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * TIMEOUT (20 s) delays the load-dialog timeout message; SEEKTIMEOUT (3 s) delays TMMERSEEK.
	 * The four message ids that follow differ from each other and from MSG_SEEKPAGE (2).
	 */
	int TIMEOUT=20000;
	int SEEKTIMEOUT=3000;
	int TMMESSAGE=1;
	int TMMER=3;
	int TMMERSEEK=4;
	/**
	 * Character offset in the current page's text where reading resumes. It is passed to
	 * PlayBlockText and MyTextView.Seek and saved as the third field of the progress string.
	 */
	int mnLastPlayOffset=0;
	/**
	 * For local text this is TextFileLoader's page count; for web books it is the title's
	 * chapter_count. It sets the seek bar maximum and the gallery's item count.
	 */
	int mnTotalPage=0;
	/**
	 * Index of the 30-chapter group whose list was last opened; back() compares it with
	 * mnCurPage/30.
	 */
	int mnShowTitlePos=0;
	/**
	 * 1-based page number for local text, or the chapter sort number for web books.
	 */
	int mnCurPage=1;
	/**
	 * The last chapter that loaded successfully. It is assigned on a loader thread and read by
	 * runnables posted to the UI.
	 */
	EsouChaterDataHandle.EsuoChaterItem mCurChapterData=null;
	EsuoTitle mCutTitle=null;
	SeekBar mControlSeekBar=null;
	
	/**
	 * Set only by the second constructor, from ChapterReaderActivity's open mode; it selects the
	 * local-text path in nearly every method.
	 */
	boolean mbIsPlayLocalTxt=false;
	/**
	 * May carry a ":suffix"; LoadLastRead keeps only the part before the colon when the name
	 * splits into exactly two parts.
	 */
	String mstrLocalFileName="";
	String mstrTitleName="";
	TextView mTitleTextView = null;
	TextView mBtLeftTextView = null;
	TextView mBtRightTextView =null;
	TextView mCurPageTextView =null;
	TextView mTotalPageTextView =null;
	ImageButton mBtPlay =null;
	/**
	 * Handler of the hosting screen; only MSG_TOGLECONTROL is sent to it.
	 */
	Handler mRootHandler=null;
	Gallery mGallery=null;
	SeekPageAdapter mSeekPageAdapter=null;
	ViewGroup mAdViewLayout=null;
	View mRootView=null;
	
	
	/**
	 * True while the gallery selection is being changed by code, so onItemSelected does not feed
	 * the change back into UIToPage; a touch on the gallery sets it false.
	 */
	boolean mbIsUpfromUi=true;
	/**
	 * Set by onStartTrackingTouch, so that only a drag that actually started schedules a seek on
	 * release.
	 */
	boolean mbIsStartSeek=false;
	
	/**
	 * Layout-inflation constructor. The context must be a mainActivity or the cast throws. Here
	 * mCutTitle and mMenuDialog stay null and the view runs in web mode with no title.
	 */
	public ChapterReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context=(mainActivity)context;
		setView();
		PutActivity(m_context);
	}
	
	/**
	 * Reads the open mode from ChapterReaderActivity's static fields before setView, because
	 * setView branches on mbIsPlayLocalTxt and uses mCutTitle.
	 */
	public ChapterReadView(Context context,MenuDialog dlg,EsuoTitle title) {
		super(context);
		
		m_context=(Activity)context;
		utility.Log("", "Load ChapterReadView return  "+context);
		mMenuDialog=dlg;
	
		mbIsPlayLocalTxt=false;
		if(ChapterReaderActivity.sOpenMode==ChapterReaderActivity.OPENMODE_TXT)
		{
			mbIsPlayLocalTxt=true;
			mstrLocalFileName=ChapterReaderActivity.sLocalTxtName;
			mstrTitleName=ChapterReaderActivity.sstrTitleName;
		}
		mCutTitle=title;
		setView();
		PutActivity(m_context);
	}
	/**
	 * The key is the activity's toString, so each activity instance gets its own entry in the map
	 * shared by all these views.
	 */
	static void PutActivity(Activity activity)
	{
		sMapAcitvity.put(""+activity,"1");
	}
	static void DelActivity(Activity activity)
	{
		sMapAcitvity.remove(""+activity);
	}
	/**
	 * True for an activity that was never registered or has already passed through DelActivity.
	 */
	static boolean IsActivityOff(Activity activity)
	{
		return (!sMapAcitvity.containsKey(""+activity));
	}
	
	/**
	 * Runs on every TMMER tick. The count restarts whenever no dialog exists, so only a dialog
	 * that stays up for more than 20 ticks in a row is dismissed here.
	 */
	void CheckPregressForTimeOut()
	{
		if(progressDialog!=null)
		{
			mnShowProgressCount++;
			if(mnShowProgressCount>20)
			{
				progressDialog.dismiss();
				mnShowProgressCount=0;
			}
		}
		else
			mnShowProgressCount=0;
	}
	/**
	 * Local text ends when the current page reaches the page count; a web book ends when
	 * chapter_count is at most the current chapter. With no title the result is false. Example: 10
	 * pages and page 10 gives true.
	 */
	boolean IsEndPage()
	{
		if(mbIsPlayLocalTxt)
		{
			return (mnCurPage>=mnTotalPage);
		}
		else
		{
			return mCutTitle!=null && mCutTitle.chapter_count<=mnCurPage;
		}
	}
	
	/**
	 * Decides whether the empty-queue callback may load the next page. Local text only checks the
	 * end of the book. For web books, each call made while mbIsPlayError is set increments
	 * mnErrorCount and returns false; on the seventh call the count is above 5, so the error is
	 * cleared and the result becomes true unless playback has ended.
	 */
	boolean CanPlayNext()
	{
		utility.Log("", "CanPlayNext "+IsEndPage()+" "+mbIsPlayError+" "+mbIsPlayEnd+" "+mbIsLoadPageFinish);
		if(IsEndPage())
		{
			return false;
		}
		else if(mbIsPlayLocalTxt)
		{
			return true;
		}
		else
		{
			if(mbIsPlayError&&progressDialog!=null)
			{
				progressDialog.dismiss();
			}
			if(mnErrorCount>5)
			{
				mnErrorCount=0;
				mbIsPlayError=false;
				mbIsLoadPageFinish=true;
			}
			else if(mbIsPlayError)
				mnErrorCount++;
			return !mbIsPlayError&&!mbIsPlayEnd&&mbIsLoadPageFinish;
		}
	}
	/**
	 * Clears the error and end flags and marks loading finished; it runs before each seek, load
	 * and play.
	 */
	void ReSet()
	{
		mbIsPlayError=false;
		mbIsPlayEnd=false;
		mbIsLoadPageFinish=true;
	}
	
	/**
	 * Called from loader threads, so the dialog itself is created in a runnable posted to the
	 * handler, while the timeout message is scheduled straight away. When the user cancels the
	 * dialog, OnStop runs and playback halts.
	 */
	void ShowProgressDlg(final String title,final String message,final int DelayMsg,int DelayTime)
	{
		if(IsActivityOff(m_context))
		{
			return;
		}
		
		if(m_context==null)
			return;
			if(progressDialog!=null)
				progressDialog.dismiss();
			if (handler != null)
			{
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The two true arguments make the dialog indeterminate and cancelable.
						progressDialog = ProgressDialog.show(m_context,
								title,
								message,
								true, true ,new DialogInterface.OnCancelListener() {
						            @Override
						            public void onCancel(DialogInterface dialog) {
						            	OnStop();
						            	
						            }
						        });

					}
				});

			}
			handler.sendEmptyMessageDelayed(DelayMsg, DelayTime);
	}
	
	/**
	 * Dismisses the dialog and drops the pending timeout. Both happen only when a dialog reference
	 * exists, and nothing happens once the activity is off.
	 */
	void cancelProgress()
	{
		if(IsActivityOff(m_context))
		{
			return;
		}
		
		if(m_context==null)
			return;
		if(progressDialog!=null)
		{
				
			progressDialog.dismiss();
			if(handler!=null)
			{
				handler.removeMessages(TMMESSAGE);
			}
		}
	}
	
	ListView mListView1 = null;
	ListView mListBookPage=null;
	/**
	 * Chapters of the group being shown. It is replaced on a loader thread, then bookpageAdapter
	 * is told to refresh in a posted runnable.
	 */
	List<EsouChaterHandle.EsuoChater> mlstChapters=null;
	WebView mWebView=null;
	/**
	 * Text of the current page or chapter; it is passed to TTSEngine and MyTextView.
	 */
	String mStrPlayText="";
	bookpageAdapter mbookpageAdapter=null;
	MainAdapter mMainAdapter=null;
	boolean m_bIsPlaying=false;
	/**
	 * False while a load is running; ReSet sets it back to true, and CanPlayNext requires it for
	 * web auto-advance.
	 */
	boolean mbIsLoadPageFinish=true;
	TTsTextParser.PlayingText mCurplay=null;
	String mCurPlayingText="";
	/**
	 * Page last shown. It stays -1 until a page is displayed, and SaveLastPlay stores no position
	 * while it is -1.
	 */
	int mnLastLoadPage=-1;

	/**
	 * Builds the view: it inflates the layout, hides listView3, button1 and both readers, and
	 * leaves the group list showing. Local text is restored at once, while web books only take
	 * their chapter count here.
	 */
	void setView() 
	{
		
		handler.sendEmptyMessageDelayed(TMMER, 2000);
		
		LayoutInflater.from(m_context).inflate(R.layout.chapterreadview,this);
		mListView1=(ListView)this.findViewById(R.id.listView1);
		mListBookPage = (ListView)this.findViewById(R.id.listView2);
		this.findViewById(R.id.listView3).setVisibility(View.GONE);
		// 0x20000000 is black at an alpha of 0x20, a faint translucent tint.
		mListView1.setBackgroundColor(0x20000000);
		mListBookPage.setBackgroundColor(0x20000000);
		mWebView = (WebView) findViewById(R.id.webView1);
		myTextView = (MyTextView) findViewById(R.id.txtreader);
		mWebView.setVisibility(View.GONE);
		myTextView.setVisibility(View.GONE);
		this.findViewById(R.id.button1).setVisibility(View.GONE);
		mMainAdapter=new MainAdapter();
		mListView1.setAdapter(mMainAdapter);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) 
			{ 
				// Row 0 is the "last read" row. It reopens the reader if text is already loaded,
				// and otherwise restores the saved position.
				if(pos==0)
				{
					if(mCurChapterData!=null&&mStrPlayText!=null&&mStrPlayText.length()>0
					||mbIsPlayLocalTxt&&mStrPlayText!=null&&mStrPlayText.length()>0)
					{
						ShowTxtReader();
					}
					else
					{
						LoadLastRead();
					}
				}
				else
				{
					// Row pos stands for group pos-1, fetched as 30 chapters. Example: pos 3 gives
					// section 2, labelled chapters 60–89 by MainAdapter.
					int section = pos-1;
					mnShowTitlePos = section;
					String strUrl = EsouParser.Instance().getChapterUrl(section,30,mCutTitle.nid);
					LoadChapter(strUrl);
				}	
			}
		});
		
		mListBookPage.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int pos, long arg3) 
			{  
				// The chapter's sort number becomes the current page, and the chapter is read from
				// its start.
				EsouChaterHandle.EsuoChater info=mlstChapters.get(pos);
				mnCurPage=info.sort;
				mnLastPlayOffset=0;
				LoadChapterData(mnCurPage);
			}
		});
		mbookpageAdapter=new bookpageAdapter();
		mListBookPage.setAdapter(mbookpageAdapter);
		mListBookPage.setVisibility(View.GONE);
		if(mbIsPlayLocalTxt)
		{
			LoadLastRead();
		}
		else 
			if(mCutTitle!=null)
			{
				mnTotalPage=mCutTitle.chapter_count;
			}
		
		// MyTextView reports edge scrolls here. They go to NextPage(false) or PrePage, which first
		// try to move a sub-page inside MyTextView before changing the page.
		myTextView.SetScallListener(new MyTextView.OnScallto() {
			
			@Override
			public void OnScallTo(boolean bIsNext) {
				
				
				if(bIsNext)
				{
					NextPage(false);
				}
				else
				{
					PrePage();
				}
			}

			@Override
			public void ScallNotify() {
				if(myTextView!=null)
					myTextView.post(new Runnable(){
						@Override
						public void run() {
							if(mbUsingTxtReader&&myTextView!=null)
							{
								mBtRightTextView.setText(mnCurPage+"("+myTextView.getCurSubPage()+")"+"/"+mnTotalPage);
							}
						}
					});
			}
		});
		
		ReflashTitle(false);
		handler.sendEmptyMessageDelayed(TMMER, 2000);
	}
	
	/**
	 * Shows whichever reader mbUsingTxtReader selects and hides both lists.
	 */
	void ShowTxtReader()
	{
		if(mbUsingTxtReader&&myTextView!=null)
		{
			myTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			mWebView.setVisibility(View.VISIBLE);
		}
		mListView1.setVisibility(View.GONE);
		mListBookPage.setVisibility(View.GONE);
	}
	
	/**
	 * Restores the saved position. Local text opens the file, takes the page count and parses the
	 * saved string "page,pos,offset[,isnew]". Example: "12,0,345,isnew" gives page 12 and offset
	 * 345. The page is clamped to at least 1 and then shown. Web books look up the saved record
	 * the same way and call SeekPage when the saved page is non-zero.
	 */
	void LoadLastRead()
	{
		if(mbIsPlayLocalTxt)
		{
			mListView1.setVisibility(View.GONE);
			mListBookPage.setVisibility(View.GONE);
			if(mbUsingTxtReader&&myTextView!=null)
				myTextView.setVisibility(View.VISIBLE);
			else 
				mWebView.setVisibility(View.VISIBLE);
			
			TitleInfo info=null;
			
				if(mstrLocalFileName!=null)
				{
					// The first lookup uses the full name, suffix included; if that finds nothing,
					// a second lookup uses the stripped name.
					info=DownloadData.Instance().getTitleInfo(null,"txt","local",mstrLocalFileName);
					
					// "book.txt:3" becomes "book.txt". A name with two colons gives three parts
					// and is kept whole.
					String[] val=mstrLocalFileName.split(":");
					if(val.length==2)
						mstrLocalFileName=val[0];
					
					TextFileLoader.instance().loadFile(mstrLocalFileName);
					
					mnTotalPage = TextFileLoader.instance().getTotalPage();
					
					if(info==null)
					{
						info=DownloadData.Instance().getTitleInfo(null,"txt","local",mstrLocalFileName);
					}
					if(info!=null&&info.mStrUrl!=null)
					{
						String[] values=info.mStrUrl.split(",");
						if(values!=null&&values.length>=2)
						{
							mnCurPage=String2Int(values[0]);
							mnLastLoadPage=mnCurPage;
							if(values.length>=3)
								mnLastPlayOffset=String2Int(values[2]);
						}
					}
					
					// A missing or unparsable page reads as 0 through String2Int and is clamped to
					// page 1 here.
					mnCurPage=Math.max(1, mnCurPage);
					ShowText( mnCurPage);
				}
			
		}
		else if(mCutTitle!=null)
		{
			mnTotalPage=mCutTitle.chapter_count;
			TitleInfo info=null;
			// mstrTitleName is set only in local mode, so for web books it takes the title's name
			// and the contains check that follows passes.
			if(mstrTitleName==null||mstrTitleName.length()<=0)
                     mstrTitleName=mCutTitle.name;
			if(mstrTitleName!=null&&mstrTitleName.contains(mCutTitle.name))
			{	
				info=DownloadData.Instance().getTitleInfo(null,"txt","web",mstrTitleName);
			}	
			
			if(info!=null&&info.mStrUrl!=null)
			{
				String[] values=info.mStrUrl.split(",");
				int nLastPos=0;
				if(values!=null&&values.length>=2)
				{
					mnCurPage=String2Int(values[0]);
					mnLastLoadPage=mnCurPage;
					// The second field is read only for the log line.
					nLastPos=String2Int(values[1]);
					if(values.length>=3)
					{
						mnLastPlayOffset=String2Int(values[2]);
						utility.Log("", "setview Seek mnLastPlayOffset "+this.mnLastPlayOffset);
					}
				}
				utility.Log("", "SeekPage "+this.mnCurPage+" "+nLastPos);
				// A page of 0 means nothing usable was saved, so the view stays on the group list.
				if(mnCurPage!=0)
				{
					utility.Log("", "SeekPage "+this.mnCurPage);
					SeekPage(mnCurPage);
				}
			}
		}
	}
	
	/**
	 * Restarts the TMMERSEEK and MSG_SEEKPAGE timers and moves the gallery to match the seek bar.
	 * Example: progress 5 with the gallery at item 2 selects item 4. mbIsUpfromUi is set first so
	 * that this selection does not call back into UIToPage. Requires setRootView to have bound the
	 * seek bar and gallery.
	 */
	void UpdataProgress()
	{
		if(handler!=null)
		{
			handler.removeMessages(MSG_SEEKPAGE);
			handler.removeMessages(TMMERSEEK);
			handler.sendEmptyMessageDelayed(TMMERSEEK, SEEKTIMEOUT);
			handler.sendEmptyMessageDelayed(MSG_SEEKPAGE, MSG_SEEKPAGETIME);
		}
		if(mControlSeekBar.getProgress()>=1&&mGallery.getSelectedItemPosition()!=mControlSeekBar.getProgress()-1)
		{
			mbIsUpfromUi=true;
			mGallery.setSelection(mControlSeekBar.getProgress()-1);
		}
	}
	
	/**
	 * Accepts pages 1..max only. setProgress triggers onProgressChanged, which cancels the pending
	 * seek, so the seek is scheduled again here after the progress is set.
	 */
	void UIToPage(int nPage)
	{
		if(mControlSeekBar==null) return;
		if(nPage>mControlSeekBar.getMax()) return;
		if(nPage<1) return;
		mControlSeekBar.setProgress(nPage);

		UpdataProgress();
		handler.removeMessages(MSG_SEEKPAGE);
		handler.sendEmptyMessageDelayed(MSG_SEEKPAGE, MSG_SEEKPAGETIME);
	}
	
	void UINextPage()
	{
		if(mControlSeekBar!=null)
			UIToPage(mControlSeekBar.getProgress()+1);
	}
	
	void UIPrePage()
	{
		if(mControlSeekBar!=null)
			UIToPage(mControlSeekBar.getProgress()-1);
	}
	
	/**
	 * Any parse failure, null included, yields 0; callers treat 0 as "no saved value".
	 */
	public static int String2Int(String str)
	{
		int nResult=0;
		try
		{
			nResult=Integer.parseInt(str);
		}
		catch(Exception e)
		{
			nResult=0;
		}
		return nResult;
	}
	
	
	/**
	 * Posts the refresh to the handler so that loader threads can call it.
	 */
	void ReflashTitle(final boolean bIsSeeking)
	{
		if(handler!=null)
		handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				_ReflashTitle(bIsSeeking);
			}});
		
	}
	/**
	 * Does nothing until setRootView has bound mTitleTextView. While seeking, the page label shows
	 * the seek bar position instead of mnCurPage.
	 */
	void _ReflashTitle(boolean bIsSeeking)
	{
		if(mTitleTextView!=null)
		{
			if(mbIsPlayLocalTxt&&mstrLocalFileName!=null)
			{	
				String strText=mstrLocalFileName;
				// The file name after the last slash is used only if at least two characters
				// follow the slash. Example: "/sdcard/a.txt" shows "a.txt", while "/x/b" keeps the
				// whole path.
				int nbegin=mstrLocalFileName.lastIndexOf("/",mstrLocalFileName.length());
				if(nbegin!=-1&&nbegin+2<mstrLocalFileName.length())
				{
					strText=mstrLocalFileName.substring(nbegin+1);
				}
				mTitleTextView.setText("书虫听吧    "+strText);
				if(bIsSeeking)
				{
					mCurPageTextView.setText(""+mControlSeekBar.getProgress());
					mTotalPageTextView.setText(""+mnTotalPage);
				}
				else
				{
					mCurPageTextView.setText(""+mnCurPage);
					mTotalPageTextView.setText(""+mnTotalPage);
				}
				if(mbUsingTxtReader&&myTextView!=null)
				{
					mBtRightTextView.setText(mnCurPage+"("+myTextView.getCurSubPage()+")"+"/"+mnTotalPage);
				}
				else
				{
					mBtRightTextView.setText(mnCurPage+"/"+mnTotalPage);
				}
			}
			else
				if(mCutTitle!=null&&mCurChapterData!=null)
				{
					if(bIsSeeking)
					{
						mCurPageTextView.setText(""+mControlSeekBar.getProgress());
						mTotalPageTextView.setText(""+mnTotalPage);
					}
					else
					{
						mCurPageTextView.setText(""+mnCurPage);
						mTotalPageTextView.setText(""+mnTotalPage);
					}
					
					if(mbUsingTxtReader&&myTextView!=null)
					{
						mBtRightTextView.setText(mnCurPage+"("+myTextView.getCurSubPage()+")/"+mCurChapterData.chapter_count);
					}
					else
					{
						mBtRightTextView.setText(mnCurPage+"/"+mCurChapterData.chapter_count);
					}
					mTotalPageTextView.setText(""+mnTotalPage);
					mCurPageTextView.setText(""+mnCurPage);
					String strText=mCutTitle.name;
					mTitleTextView.setText("书虫听吧"+"    "+strText+"_"+mCurChapterData.chapter_name);
				}
				else if(mCutTitle!=null)
				{
					if(mCutTitle.name!=null)
					{	
					    mTitleTextView.setText("书虫听吧"+"    "+mCutTitle.name);
					}
				}
		}
    	
	}
	
	/**
	 * Binds the controls of the hosting layout. A null root or a missing seek bar returns early
	 * and leaves the other controls null, which turns off the title and seek updates. The seek bar
	 * runs 0..mnTotalPage and the gallery has one item per page.
	 */
	public void setRootView(ViewGroup root,Handler roothandler)
	{
		if(root==null) return;
		mRootView=root;
		BackgroundActivity.setScreenBrightness(m_context);
		BackgroundActivity.getBackResource(m_context, 0,root);
		BackgroundActivity.getBackResource(m_context, 0,this);
		mRootHandler=roothandler;
		mControlSeekBar=(SeekBar)root.findViewById(R.id.control_seekbar);
		if(mControlSeekBar==null)
			return;
		mAdViewLayout = (ViewGroup) root.findViewById(R.id.adView);
		mTitleTextView = (TextView) root.findViewById(R.id.titletext);
		mBtLeftTextView = (TextView) root.findViewById(R.id.book_name);
		mBtRightTextView = (TextView) root.findViewById(R.id.playtime);
		mCurPageTextView = (TextView) root.findViewById(R.id.curpage);

		mTotalPageTextView = (TextView) root.findViewById(R.id.totalpage);
		mBtPlay = (ImageButton) root.findViewById(R.id.control_play_toggle);
		mGallery=(Gallery)root.findViewById(R.id.Gallery01);
		mControlSeekBar.setMax(mnTotalPage);
		mControlSeekBar.setProgress(mnCurPage);
		mSeekPageAdapter=new SeekPageAdapter();
		mGallery.setAdapter(mSeekPageAdapter);
		mGallery.setUnselectedAlpha(0.7F);
		mGallery.setSpacing(2);
		if (mBtLeftTextView != null) {
			mBtLeftTextView.setText(umengutility.instance().getNotifyMessage());
		}

		if(mnCurPage!=0)
		{	
			// The gallery is 0-based, so page p is at p-1.
			mGallery.setSelection(mnCurPage-1);
		}
		// Marks the next gallery selection as coming from the user. Returning false lets the
		// gallery still handle the touch.
		mGallery.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mbIsUpfromUi=false;
				return false;
			}
		});

		// Only user-driven selections move the page; gallery item pos is page pos+1.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				if(!mbIsUpfromUi)
				{
					UIToPage(pos+1);
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});
		mControlSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release after a drag, the 2-second seek is scheduled from the final progress.
				if(mbIsStartSeek)
				{
					utility.Log("", "SeekPage onStopTrackingTouch");
					mbIsStartSeek=false;
					handler.removeMessages(MSG_SEEKPAGE);
					handler.sendEmptyMessageDelayed(MSG_SEEKPAGE, MSG_SEEKPAGETIME);
					
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				utility.Log("", "SeekPage onStartTrackingTouch");
				mbIsStartSeek=true;
			}
			
			// Runs for changes made by code too, as with UpdataCurPage. UpdataProgress schedules
			// MSG_SEEKPAGE, and the removal just below cancels it, so a plain progress change
			// never seeks by itself; only onStopTrackingTouch and UIToPage schedule it afterwards.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				ReflashTitle(true);
				UpdataProgress();
				
				
				handler.removeMessages(MSG_SEEKPAGE);
				if(mRootHandler!=null)
				{
					mRootHandler.removeMessages(MSG_TOGLECONTROL);
					mRootHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
				}
			}
		});

		// Both modes sync the seek bar to the current page.
		if(mbIsPlayLocalTxt)
			UpdataCurPage(mnCurPage);
		else 
			UpdataCurPage(mnCurPage);
		
	}
	
	
	/**
	 * Called when the host shows its controls, so the seek bar reflects the current page.
	 */
	public void OnOpenControl()
	{
		if(mbIsPlayLocalTxt)
			UpdataCurPage(mnCurPage);
		else 
			UpdataCurPage(mnCurPage);
	}
	public void OnCloseControl()
	{
		
	}
	/**
	 * Posted to the seek bar's queue, so loader threads can call it.
	 */
	void UpdataCurPage(final int nPage)
	{
		{	
			if(mControlSeekBar!=null)
				mControlSeekBar.post(new Runnable(){
						@Override
						public void run() {
							if(mControlSeekBar!=null)
							{
								mControlSeekBar.setProgress(nPage);
							}
						}
					});
		}
	}
	
	public int OnDownLoadFinish(TitleInfo info)
	{
		return 0;
	}
	/**
	 * Returns true when it handled the back key. Local text always returns false. From the reader
	 * it returns to the chapter list if that list belongs to the current chapter's group (chapter
	 * 65 gives 65/30 = 2, matching group 2), and otherwise to the group list. From the chapter
	 * list it returns to the group list.
	 */
	public boolean back()
	{
		boolean bResult=false;
			if(mbIsPlayLocalTxt)
			{	
				bResult=false;
			}
			else if(mWebView.getVisibility()==View.VISIBLE ||
				myTextView!=null&&myTextView.getVisibility()==View.VISIBLE)
			{
				if(this.mnShowTitlePos==(mnCurPage)/30&&mlstChapters!=null&&mlstChapters.size()>0)
				{
					{	
						mWebView.setVisibility(View.GONE);
						myTextView.setVisibility(View.GONE);
						mListBookPage.setVisibility(View.VISIBLE);
						mbookpageAdapter.notifyDataSetChanged();
						bResult=true;
					}
				}
				else
				{	
					mWebView.setVisibility(View.GONE);
					if(myTextView!=null)
						myTextView.setVisibility(View.GONE);
					mListBookPage.setVisibility(View.GONE);
					mListView1.setVisibility(View.VISIBLE);
					bResult=true;
				}
			}
			else if(mListBookPage.getVisibility()==View.VISIBLE)
			{
				mListBookPage.setVisibility(View.GONE);
				mListView1.setVisibility(View.VISIBLE);
				bResult=true;
			}
			
		return bResult;
	}
	
	/**
	 * With an anchor view, the menu opens 25 px below the view's top on screen; without one, it
	 * opens at (x, y). It needs mMenuDialog, which only the second constructor sets.
	 */
	public void TogleMenu( View view,final int x,final int y,	final TitleInfo info,int[] itens,boolean bIselectSoundman)
	{
		if(view!=null)
		{	
			mMenuDialog.setListener(mMenuListener,info);
			int[] location=new int[2];
			view.getLocationOnScreen(location);
			mMenuDialog.setPosition(x,location[1]+25,itens);
			mMenuDialog.show(); 
		}
		else
		{
			mMenuDialog.setListener(mMenuListener,info);
			mMenuDialog.setPosition(x,y,itens);
			mMenuDialog.show(); 
		}
	}
	/**
	 * Shows a web chapter. The argument is checked only for being non-empty; the text shown is
	 * mCurChapterData.content, so chapter data must already be loaded. Records mnLastLoadPage, and
	 * if playback is on it restarts the engine at mnLastPlayOffset.
	 */
	void ShowText(String strText)
	{
		if(strText!=null&&strText.length()>0)
		{
			
			utility.Log("", "NextPage ShowText ");
			mnLastLoadPage=mnCurPage;
			ReflashTitle(false);
			if(mWebView!=null)
			{
				StringBuffer body = new StringBuffer();
				body.setLength(0);
				body.append("<html>");
				body.append("<head>");
				body.append("<meta http-equiv=\"type-content\" content=\"text/html;charset=gb2312\"/>");
				// Add title
				body.append("<title>网页标题</title>");
				// Add Style information
				body.append("<style>");
				body.append("body{");
				body.append("font-size: 20px;");
				body.append(" color:#ff;}");
				body.append(" a:hover{color:#0000ff;}");
				body.append(" a:active{color:#ff0000;}");
				body.append("</style>");
				body.append("<body>");
				StringBuffer strOrg=new StringBuffer();
				if(mbUsingTxtReader&&myTextView!=null)
				{
					mStrPlayText=mCurChapterData.content;
					
					if(m_bIsPlaying)
					{
						utility.Log("", "NextPage ShowText play");
						TTSEngine.getInstance().PlayBlockText(mStrPlayText, mnLastPlayOffset,mnCurPage);
						utility.Log("", "mnLastPlayOffset3 "+mnLastPlayOffset);
					}	
					myTextView.setMyText(mStrPlayText,false,mnCurPage);
					utility.Log("", "myTextView.Seek "+mnLastPlayOffset);
					// MyTextView is scrolled only for a non-zero offset, so a fresh chapter opens
					// at its top.
					if(mnLastPlayOffset!=0)
						myTextView.Seek(mnLastPlayOffset);
				}
				else
				{
					mStrPlayText=mCurChapterData.content;
					if(m_bIsPlaying)
					{
						utility.Log("", "NextPage ShowText play");
						TTSEngine.getInstance().PlayBlockText(mStrPlayText, mnLastPlayOffset,mnCurPage);
						utility.Log("", "mnLastPlayOffset3 "+mnLastPlayOffset);
					}	
					utility.Log("", "mnLastPlayOffset31 "+mnLastPlayOffset);
					body.append(mStrPlayText);
					body.append("</body>");
					body.append("</html>");
					mWebView.loadDataWithBaseURL(null, body.toString(),
							"text/html", "utf-8", null);
					mWebView.setBackgroundColor(0);
				}
			}
		}
		
	}
	
	/**
	 * Clears the flags, installs the engine listener, queues the current text from
	 * mnLastPlayOffset and starts the engine. Local mode queues mStrPlayText loaded by ShowText,
	 * and web mode queues the chapter content. If neither exists, Start runs with nothing queued
	 * here.
	 */
	public boolean OnPlay()
	{
		ReSet();
		m_bIsPlaying = true;
		TTSEngine.getInstance().setOnEmptyListener(new TTSEngine.OnPlayEnpty() {
				
				@Override
				public int OnEmpty() {
					// When the engine runs out of text, it advances only if auto-play is on,
					// CanPlayNext agrees and playback was not stopped. The 20-second window limits
					// it to one NextPage(true) per interval.
					if (mainActivity.IsAutoPlayNext() && CanPlayNext() && m_bIsPlaying)
					{//判断循环继续播放
						if(Math.abs(System.currentTimeMillis() - mnLastNextTime)<20*1000)
						{
							utility.Log("", "CanPlayNext too many");
						}
						else
						{
							mnLastNextTime = System.currentTimeMillis();
							NextPage(true);
						}
					
					}
				
					return 0;
				}
				
				@Override
				public int OnPlayingText(String str,TTsTextParser.PlayingText playtext) {
					mCurPlayingText=str;
					mCurplay=playtext;
					if(str!=null&&str.length()>0)
					{
						autoSave();
					}
					if(handler!=null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run() 
							{
								mBtLeftTextView.setText(mCurPlayingText);
								gotoCurLine();
							}
							
						});
					}
					
					return 0;
				}

		});
		if(mbIsPlayLocalTxt)
		{
			TTSEngine.getInstance().PlayBlockText(mStrPlayText,mnLastPlayOffset,mnCurPage);
		}
		else if(mCurChapterData!=null)
		{
			TTSEngine.getInstance().PlayBlockText(mCurChapterData.content,mnLastPlayOffset,mnCurPage);
		}
		TTSEngine.getInstance().Start(true);
		return true;
	}
	
	/**
	 * Reads the engine's current offset before anything is cleared, so the next OnPlay resumes
	 * there. It resets the play button on its own queue, queues an empty block and removes the
	 * listener before stopping the engine. Cancelling the load dialog also comes here.
	 */
	public void OnStop()
	{//暂停 
		mCurplay=TTSEngine.getInstance().getCurPlayText();
		mnLastPlayOffset=(mCurplay!=null)?mCurplay.mnOffset:0;
		utility.Log("", "mnLastPlayOffset "+mnLastPlayOffset);
		if(mBtPlay!=null)
			mBtPlay.post( new Runnable() {
			@Override
			public void run() {
			if (mBtPlay.isSelected())//播放状态
			{
				
				mBtPlay.setSelected(false);
				mBtPlay.setImageResource(R.drawable.playing_bar_play_button);//暂停状态
			}
			}});
		 ReSet();
		 m_bIsPlaying=false;
		 TTSEngine.getInstance().PlayBlockText("",0,mnCurPage);
		 TTSEngine.getInstance().setOnEmptyListener(null);
		 TTSEngine.getInstance().Stop();
	}
	
	/**
	 * Runs its body only once per activity, because the map entry is removed first. That removal
	 * also makes pending handler work return early. It then drops the timer messages, saves
	 * progress without a bookmark and stops playback. ctx is only logged.
	 */
	public void OnDestroy(Activity ctx)
	{
		if(IsActivityOff(m_context))
		{
			utility.Log("", "Load OnDestroy return  ");
			return;
		}

		DelActivity(m_context);
		utility.Log("", "Load OnDestroy "+ctx);
		if (handler != null) {
			handler.removeMessages(TMMER);
			handler.removeMessages(TMMESSAGE);
			handler.removeMessages(TMMERSEEK);
		}
		SaveLastPlay(false);
		OnStop();
		TTSEngine.getInstance().setOnEmptyListener(null);
	}
	
	/**
	 * First tries to step back a sub-page in MyTextView. If the view is still on the current page,
	 * the offset becomes the first shown character and playback restarts there. Otherwise it
	 * changes page: local text steps back unless it is on page 1, and web books decrement the page
	 * and load that chapter.
	 */
	public int PrePage()
	{
		if(mbUsingTxtReader&&myTextView!=null&&myTextView.prePage())
		{
				if(myTextView!=null)
				{
				if(myTextView.getCurChapterPage()==mnCurPage)
				{
					mnLastPlayOffset=myTextView.getCurShowpos();
					if(m_bIsPlaying)
					{
						TTSEngine.getInstance().PlayBlockText(mStrPlayText, mnLastPlayOffset,mnCurPage);
						utility.Log("", "mnLastPlayOffset2 "+mnLastPlayOffset);
					}	
				}
			  }
			    
				ReflashTitle(false);
		}
		else
		{
			{
				mnLastPlayOffset=0;
				ReSet();
				if(mbIsPlayLocalTxt||mCurChapterData!=null)
				{
					if(mbIsPlayLocalTxt)
					{	
						if(this.mnCurPage>1)
							ShowText( --mnCurPage);
						UpdataCurPage(mnCurPage);
					}
					else if(mnCurPage>=1)
					{	
						mnCurPage--;
						LoadChapterData( mnCurPage);
					}
				}
				
			}
		}	
		return 0;
	}
	
	/**
	 * Posts a switch to the reader showing the loaded chapter; it does nothing once the activity
	 * is off or no content is loaded.
	 */
	void SyncShowText()
	{
		if(!IsActivityOff(m_context))
			mListView1.post(new Runnable(){

				@Override
				public void run() {
					if(mCurChapterData!=null&&mCurChapterData.content!=null)
					{
						mListView1.setVisibility(View.INVISIBLE);
						mListBookPage.setVisibility(View.INVISIBLE);
						if(mbUsingTxtReader&&myTextView!=null)
							myTextView.setVisibility(View.VISIBLE);
						else
							mWebView.setVisibility(View.VISIBLE);
						ShowText(mCurChapterData.content);
					}
				}
				
			});
	}
	
	public int SeekPage(int nPage)
	{
		int nResult=0;
		// Only 0..mnTotalPage is accepted. Local text shows its pages, the last one included; web
		// books load the chapter.
		if(nPage>=0&&nPage<=mnTotalPage)
		{
			ReSet();
			utility.Log("", "SeekPage "+nPage+" "+mnTotalPage);
			if(mbIsPlayLocalTxt&&nPage<=mnTotalPage)
			{	
				mnCurPage=nPage;
				ShowText(nPage);
			}
			else
			{
				mnCurPage=nPage;
				LoadChapterData(mnCurPage);
			}
		}
		else
			nResult=-1;
		return nResult;
	}
	
	/**
	 * A manual call first tries a sub-page step inside MyTextView, while an auto-advance (true)
	 * always changes page. At the last page nothing changes. Example: local page 9 of 10 shows
	 * page 10 and syncs the seek bar.
	 */
	public int NextPage(boolean autonextPage)
	{
		if(!autonextPage&&mbUsingTxtReader&&myTextView!=null&&myTextView.nextPage())
		{
			if(myTextView!=null)
			if(myTextView.getCurChapterPage()==mnCurPage)
			{
				mnLastPlayOffset=myTextView.getCurShowpos();
				if(m_bIsPlaying)
					{
						TTSEngine.getInstance().PlayBlockText(mStrPlayText, mnLastPlayOffset,mnCurPage);
					}	
			}
			ReflashTitle(false);
		}	
		else 
		{
			mnLastPlayOffset=0;
			utility.Log("", "NextPage "+mCurChapterData+" "+mnCurPage+" "+mnTotalPage+" "+(mCutTitle!=null?mCutTitle.chapter_count:0));
			{
				if(mbIsPlayLocalTxt||mCurChapterData!=null)
				{	
					if(mbIsPlayLocalTxt&&mnCurPage<mnTotalPage)
					{
						ShowText(++mnCurPage);
						UpdataCurPage(mnCurPage);
					}
					else if(mnCurPage<mnTotalPage)
					{
						mnCurPage++;
						LoadChapterData( mnCurPage);
					}
				}
				
			}
		}	
		return 0;
	}
	void LoadChapter(int section)
	{
		String strUrl = EsouParser.Instance().getChapterUrl(section,30,mCutTitle.nid);
		LoadChapter(strUrl);
	}
	/**
	 * Runs the blocking chapter-list fetch on a new thread, between showing and cancelling the
	 * progress dialog.
	 */
	void LoadChapter(final String strUrl)
	{
		Runnable run=new Runnable() 
		{
			@Override
			public void run() 
			{
				ShowProgressDlg("提示","正在加载目录数据",TMMESSAGE,TIMEOUT);
				_LoadChapter(strUrl);
				cancelProgress();
			}
		};
		LoadChapterThread loadthread = new LoadChapterThread(run);
		loadthread.start();
	}
	/**
	 * Runs on the loader thread. On success the list is replaced and the switch to the chapter
	 * list is posted to the handler. A null result leaves the current views unchanged.
	 */
	void _LoadChapter(String strUrl)
	{
		mlstChapters=EsouParser.Instance().InitEsouChater(m_context, strUrl);
		utility.Log("", "_LoadChapter Ok "+(mlstChapters!=null?mlstChapters.size():0)+" "+IsActivityOff(m_context));
		if(mlstChapters!=null&&!IsActivityOff(m_context)&&mListView1!=null)
		{
			handler.post(new Runnable(){

				@Override
				public void run() {
					mListBookPage.setVisibility(View.VISIBLE);
					mListView1.setVisibility(View.GONE);
					mWebView.setVisibility(View.GONE);
					if(myTextView!=null)
						myTextView.setVisibility(View.GONE);
					mbookpageAdapter.notifyDataSetChanged();
					utility.Log("", "_LoadChapter show");
					cancelProgress();
				}});
		}
		
	}
	/**
	 * Does nothing when no title is set; otherwise it builds the chapter URL from the sort number
	 * and the book's nid.
	 */
	void LoadChapterData(int nSortID)
	{	
		if(mCutTitle!=null)
		{	
			String strUrl=EsouParser.Instance().getChapterDataUrl(nSortID,mCutTitle.nid);
			utility.Log("", "SeekPage LoadChapterData "+nSortID+" "+strUrl);
			LoadChapterData(strUrl);
		}
	}
	/**
	 * Clears the flags, then fetches the chapter on a new thread behind a progress dialog.
	 */
	void LoadChapterData( final String strUrl)
	{
		ReSet();
		Runnable run=new Runnable() 
		{
			@Override
			public void run() 
			{
				ShowProgressDlg("提示","正在加载章节数据.",TMMESSAGE,TIMEOUT);
				_LoadChapterData(strUrl);
				cancelProgress();
			}
		};
		LoadChapterThread loadthread = new LoadChapterThread(run);
		loadthread.start();
	}
	
	/**
	 * Runs on the loader thread. A failed fetch keeps the previous chapter data and shows a
	 * message only while DEBUG_MODE is below 2. Success stores the data and posts the switch to
	 * the reader along with ShowText.
	 */
	void _LoadChapterData(String strUrl)
	{
		EsouChaterDataHandle.EsuoChaterItem data=EsouParser.Instance().InitEsouChaterData(m_context, strUrl);
	    if(data==null)
	    {
	    	if(utility.DEBUG_MODE<2)
	    	   mainActivity.ShowMessage("nextPage loaddata fail");
	    	utility.Log("", "nextPage loaddata fail");
	    }
	    else
	    {	
	    	mCurChapterData=data;
	    	if(!IsActivityOff(m_context)&& mCurChapterData!=null&&mCurChapterData.content!=null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run() 
					{
						mListBookPage.setVisibility(View.GONE);
						mListView1.setVisibility(View.GONE);
						if(mbUsingTxtReader&&myTextView!=null)
							myTextView.setVisibility(View.VISIBLE);
						else
							mWebView.setVisibility(View.VISIBLE);
						ShowText(mCurChapterData.content);
						utility.Log("", "Seek _LoadChapterData ok "+mnCurPage);
						cancelProgress();
					}
				});
					
					
			}
	    }

	}
	
	/**
	 * Shows local page npage. The file's encoding defaults to GBK when unknown. An empty page, or
	 * a page shown while not playing, sets mbIsPlayError; in local mode CanPlayNext does not read
	 * that flag, so auto-advance is not blocked by it. A non-empty page is recorded in
	 * mnLastLoadPage for SaveLastPlay.
	 */
	void ShowText(int npage)
	{
		ReflashTitle(false);
		StringBuffer body = new StringBuffer();
		body.setLength(0);
		body.append("<html>");
		body.append("<head>");
		body.append("<meta http-equiv=\"type-content\" content=\"text/html;charset=gb2312\"/>");
		body.append("<title>网页标题</title>");
		body.append("<style>");
		body.append("body{");
		body.append("font-size: 20px;");
		body.append(" color:#ff;}");
		body.append("p {vertical-align: top; text-align: left; line-height:25px; padding-top:5px; padding-left:5px;}");
		body.append(" a:hover{color:#0000ff;}");
		body.append(" a:active{color:#ff0000;}");
		body.append("</style>");
		body.append("<body>");
		StringBuffer strOrg=new StringBuffer();
	    String coding = TextFileLoader.instance().getCoding();
	    if(coding==null)
	    {
	    	coding="GBK";
	    }
	    mStrPlayText=TextFileLoader.instance().getPage(npage, coding, strOrg);
	   
	    body.append(mStrPlayText);
		coding=TextFileLoader.instance().getCoding();
		if(mStrPlayText.length()<=0)
		{
			mbIsPlayError=true;
		}
		else
		{
			mnLastLoadPage=mnCurPage;
		}
		if(m_bIsPlaying)
		{	
			TTSEngine.getInstance().PlayBlockText(mStrPlayText, mnLastPlayOffset,mnCurPage);
			utility.Log("", "mnLastPlayOffset2 "+mnLastPlayOffset);
		}
		else
			mbIsPlayError=true;
				
		body.append("</body>");
			body.append("</html>");
			if(mbUsingTxtReader&&myTextView!=null)
			{
				myTextView.setMyText(mStrPlayText,false,mnCurPage);
				if(mnLastPlayOffset!=0)
					myTextView.Seek(mnLastPlayOffset);
			}
			else
			{	
				mWebView.loadDataWithBaseURL(null, body.toString(),
				"text/html", "utf-8", null);
				mWebView.setBackgroundColor(0);
	
			}
	}
	
	/**
	 * Handles download menu actions for info. A null info returns -1. Each case sets the record's
	 * status codes, saves it with UpdateOrInsert and calls HttpDownloader's ivalidate.
	 */
	MenuDialog.MenuListener mMenuListener=new MenuDialog.MenuListener(){

		@Override
		public int OnMessage(int msg, TitleInfo info) {
			int nResult=0;
			if(info==null) 
				nResult=-1;
			else
			switch(msg)
			{
			case MenuDialog.MENU_DOWNLOAD:
				info.mnConnectError=0;
		    	info.mnIsFinish=0;
		    	Toast.makeText(m_context, info.mStrTitle+"继续下载",Toast.LENGTH_SHORT).show();
		    	DownloadData.Instance().UpdateOrInsert(m_context, info,false);
		    	HttpDownloader.Instance().ivalidate();
				break;
			case MenuDialog.MENU_PAUSE:
				info.mnConnectError=2;
		    	info.mnIsFinish=0;
		    	Toast.makeText(m_context, info.mStrTitle+"暂停下载",Toast.LENGTH_SHORT).show();
		    	DownloadData.Instance().UpdateOrInsert(m_context, info,false);
		    	HttpDownloader.Instance().ivalidate();
				break;
			case MenuDialog.MENU_REMOVE:
				info.mnIsFinish=3;
		    	Toast.makeText(m_context, info.mStrTitle+"删除下载任务",Toast.LENGTH_SHORT).show();
		    	DownloadData.Instance().UpdateOrInsert(m_context, info,false);
		    	HttpDownloader.Instance().ivalidate();
				break;
			case MenuDialog.MENU_DELETEFILE:
				{
					info.mnConnectError=0;
			    	info.mnIsFinish=4;
			    	info.mnFinishSize=0;
			    	info.mnTotalSize=0;
			    	
				    // The toast appears only when the file was actually deleted; the record is
				    // saved with its sizes zeroed either way.
				    File file=new File(info.mStrLocalUrl);
				   	if(file!=null&&file.delete())
				   	{
				   		Toast.makeText(m_context,  "删除文件 "+info.mStrLocalUrl,Toast.LENGTH_SHORT).show();
				   	}
			    	DownloadData.Instance().UpdateOrInsert(m_context, info,false);
			    	HttpDownloader.Instance().ivalidate();
				}
				break;
			default:
				break;
			}
			return nResult;
		}};
		
	MenuDialog mMenuDialog=null;
	/**
	 * Empty click handlers; mOnFinishMoreClick is attached to the chapter rows' button and its
	 * container.
	 */
	View.OnClickListener mOnMoreClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	View.OnClickListener mOnFinishMoreClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	/**
	 * One "last read" row plus one row per 30 chapters, rounded up. Example: 95 chapters give
	 * (94/30)+1+1 = 5 rows. The last group is still labelled 90–119.
	 */
	class MainAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return (mCutTitle!=null&&mCutTitle.chapter_count>0)?((mCutTitle.chapter_count-1)/30+1+1):0;
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated on every call; the recycled view is not used.
			View view1 = m_context.getLayoutInflater().inflate(R.layout.listitem3, null);
			TextView title = (TextView) view1.findViewById(R.id.TextView01);//标题 大字体
			TextView episode = (TextView) view1.findViewById(R.id.verinfo);//内容 小字体 
			ImageView newflag = (ImageView) view1.findViewById(R.id.ImageView01);//new
			ImageView morebtn = (ImageView) view1.findViewById(R.id.ImageView02);//more 
			ProgressBar progressBar = (ProgressBar) view1.findViewById(R.id.progressBar);
	
			progressBar.setVisibility(View.GONE);	
			title.setTextColor(0xff003399);
			if(position==0)
				title.setText("加载上次阅读的章节");
			else
			{
				title.setText(((position-1)*30)+" 到 "+(((position-1)*30)+29)+"章" );
			}
				
			// Odd rows get a faint grey tint.
			if((position&1)!=0)//隔行换色
			{
				view1.setBackgroundColor(0x20808080);
			}
			return view1;
		}
	}
	
	/**
	 * Gallery items for the seek bar, one per page, labelled with position+1.
	 */
	class SeekPageAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			
			return mnTotalPage;
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			View view1 = m_context.getLayoutInflater().inflate(R.layout.cityitem, null);
			TextView title = (TextView) view1.findViewById(R.id.TextView01);
			title.setTextColor(0xff003399);
			title.setText("第"+(position+1)+"章");
			
			return view1;
		}
	}
	
	/**
	 * Rows for the chapters in mlstChapters. The more-menu container is hidden, and the button's
	 * container stays visible while the button itself is hidden.
	 */
	class bookpageAdapter extends BaseAdapter 
	{	
		@Override
		public int getCount() 
		{
			return mlstChapters==null?0:mlstChapters.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			EsouChaterHandle.EsuoChater info=mlstChapters.get(position);
			View view1 = m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
			TextView title = (TextView) view1.findViewById(R.id.TextView01);//标题 大字体
			TextView episode = (TextView) view1.findViewById(R.id.verinfo);//内容 小字体 
			ImageView morebtn = (ImageView) view1.findViewById(R.id.ImageView02);//more 
			ImageView moreMenu = (ImageView) view1.findViewById(R.id.ImageView03);
			ProgressBar progressBar = (ProgressBar) view1.findViewById(R.id.progressBar);
			
			progressBar.setVisibility(View.GONE);	
			((View)(moreMenu.getParent())).setVisibility(View.GONE);
			((View)(morebtn.getParent())).setVisibility(View.VISIBLE);	
			((View)(morebtn.getParent())).setTag(info);
			((View)(morebtn.getParent())).setOnClickListener(mOnFinishMoreClick);
			morebtn.setOnClickListener(mOnFinishMoreClick);
			morebtn.setVisibility(View.GONE);
			title.setTextColor(0xff003399);
			title.setText(info.chapter_name);
			if((position&1)!=0)//隔行换色
			{
				view1.setBackgroundColor(0x20808080);
			}
			return view1;
		}
	}
	
	public void addBookmark()
	{
		SaveLastPlay(true);
	}
	
	/**
	 * Saves at most once every 20 s. The absolute difference lets a save happen again after the
	 * clock moves backwards.
	 */
	void autoSave()
	{
		long curtime=System.currentTimeMillis();
		if(Math.abs(curtime-mnLastSave)>=20*1000)
		{
			mnLastSave=curtime;
			SaveLastPlay(false);
		}	
	}
	
	long mnLastSave=0;
	
	/**
	 * Passes the segment being spoken to MyTextView, only while playing and while the text view is
	 * visible.
	 */
	void gotoCurLine()
	{
		if(mCurplay!=null&&m_bIsPlaying)
		    if(myTextView!=null&&myTextView.getVisibility()==View.VISIBLE)
			{
				myTextView.OnPlayChange(mCurplay, mnCurPage);
			}
	}
	/**
	 * Writes the reading position to DownloadData under ("txt", "local" or "web", title). mStrUrl
	 * is "page,0,offset", with ",isnew" added for local files. Example: local page 12 at offset
	 * 345 gives "12,0,345,isnew". The offset is refreshed from mCurplay and becomes 0 if nothing
	 * has been spoken. A bookmark is saved as a separate record titled with the name, colons
	 * removed, plus the page and offset. It gets play time 0 and a favourite level above the
	 * current maximum.
	 */
	void SaveLastPlay(boolean bAddBookMark)
	{
		TitleInfo mInfo=new TitleInfo();
		
		{	
			if(mbIsPlayLocalTxt)
			{
				mInfo.mStrProvince="txt";
				mInfo.mStrCity="local";
				mInfo.mStrTitle=mstrLocalFileName;
				mnLastPlayOffset=mCurplay!=null?mCurplay.mnOffset:0;
				if(bAddBookMark)
				{
					// A bookmark taken before any page was shown is not saved.
					if(mnLastLoadPage==-1) return;
					mInfo.mStrTitle=mstrLocalFileName.replace(":", "")+": 第"+(mnLastLoadPage)+"页"+" "+mnLastPlayOffset;
				}
				if(mnLastLoadPage!=-1)
					mInfo.mStrUrl=(mnLastLoadPage)+","+0+","+mnLastPlayOffset+",isnew";
				else
			    mInfo.mStrUrl=null;
				
				if(bAddBookMark)
				{
					mInfo.mnIsFinish=4;
					mInfo.mnLastPlayTime=0;
					mInfo.mnFavLevel=DownloadData.Instance().getMaxFavLevel(m_context)+10;
					Toast.makeText(m_context, mInfo.mStrTitle+"添加书签",Toast.LENGTH_SHORT).show();
				}
				else
					mInfo.mnLastPlayTime=(int)(System.currentTimeMillis()/1000);
				DownloadData.Instance().UpdateOrInsert(m_context, mInfo,false);
				utility.Log("", "SaveLastPlay()");
			}
			else if(mCutTitle!=null&&mCurChapterData!=null)
			{
				mInfo.mStrProvince="txt";
				mInfo.mStrCity="web";
				mInfo.mStrTitle=mCutTitle.name;
				mnLastPlayOffset=mCurplay!=null?mCurplay.mnOffset:0;
				if(bAddBookMark)
				{
					if(mnLastLoadPage==-1||mCutTitle.name==null) return;
					mInfo.mStrTitle=mCutTitle.name.replace(":", "")+": 第"+(mnLastLoadPage)+"页"+" "+mnLastPlayOffset;
				}
				if(mnLastLoadPage!=-1)
				{
					mInfo.mStrUrl=(mnLastLoadPage)+","+0+","+mnLastPlayOffset;
					utility.Log("", "save for Seek1 "+mInfo.mStrUrl);
				}
				else
					mInfo.mStrUrl=null;
				// The web record also stores the book's fields through EsInfo2Str, and it is saved
				// only when a position exists.
				mCutTitle.mCurChapterName=mCurChapterData.chapter_name;
				mInfo.mStrLocalUrl=EsInfo2Str(mCutTitle);
				if(bAddBookMark)
				{
					mInfo.mnIsFinish=5;
					mInfo.mnLastPlayTime=0;
					mInfo.mnFavLevel=DownloadData.Instance().getMaxFavLevel(m_context)+100;
					Toast.makeText(m_context, mInfo.mStrTitle+"添加书签",Toast.LENGTH_SHORT).show();
				}
				else
					mInfo.mnLastPlayTime=(int)(System.currentTimeMillis()/1000);
				if(mInfo.mStrUrl!=null)
				{
					utility.Log("", "save for Seek2");
					DownloadData.Instance().UpdateOrInsert(m_context, mInfo,false);
				}
			}
		}
	}
	
	/**
	 * Inverse of EsInfo2Str: it expects at least 7 comma fields in the order chapter name, name,
	 * gid, nid, chapter_count, status, author. Example: "Ch1,Book,1,2,300,0,Author". Fewer fields,
	 * a non-numeric id or a null string yields null.
	 */
	public static EsuoTitle Str2EsInfo(String str)
	{
		EsuoTitle result=null;
		if(str==null)
		{
			result=null;
		}
		else
		{
			result=new EsuoTitle();
			String fields[]=str.split(",");
			if(fields.length<7)
			{
				result=null;
			}
			else
			{
				result.mCurChapterName=fields[0];
				result.name=fields[1];
				try
				{
					result.gid=Integer.parseInt(fields[2]);
					result.nid=Integer.parseInt(fields[3]);
					result.chapter_count=Integer.parseInt(fields[4]);
					result.status=Integer.parseInt(fields[5]);
				    result.author=fields[6];
				}
				catch(Exception e)
				{
					result=null;
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * Commas are removed from the text fields so that the string splits back into exactly 7
	 * fields. mCurChapterName, name and author must be non-null.
	 */
	public static String EsInfo2Str(EsuoTitle info)
	{
		String result=null;
		if(info==null)
		{
			result=null;
		}
		else
		{
			result=info.mCurChapterName.replace(",","");
			result+=","+info.name.replace(",","");
			result+=","+info.gid;
			result+=","+info.nid;
			result+=","+info.chapter_count;
			result+=","+info.status;
			result+=","+info.author.replace(",","");
		}
		return result;
	}
	
	/**
	 * A plain thread that runs the given Runnable; each load starts a new one.
	 */
	public class LoadChapterThread extends Thread
	{
		Runnable mRunnable=null;
		public LoadChapterThread(Runnable run)
		{
			mRunnable=run;
		}
		@Override
		public void run()
		{
			if(mRunnable!=null)
				mRunnable.run();
		}
	}
	/**
	 * If bIsSetTextSize was set, the visible text view re-lays out its text. The background and
	 * brightness are applied again, and the flag is cleared.
	 */
	public void OnResume() 
	{
		if(bIsSetTextSize&&myTextView!=null&&myTextView.getVisibility()==View.VISIBLE)
		{
			myTextView.ResetText();
		}
		BackgroundActivity.getBackResource(m_context, 0,mRootView);
		BackgroundActivity.getBackResource(m_context, 0,ChapterReadView.this);
		BackgroundActivity.setScreenBrightness(m_context);
		bIsSetTextSize=false;
		
	}
	public  boolean bIsSetTextSize=false;
	
}
