/*
 * A RelativeLayout, built only with a mainActivity context, that shows the categories held by
 * EsouParser. Picking one loads a page of its titles on a worker thread and swaps the category
 * list for a paged title list. Picking a title opens ChapterReaderActivity in web mode. Each title
 * row has a "more" button that opens the shared MenuDialog, whose listener changes the TitleInfo's
 * download fields, saves them through DownloadData and starts readers or downloads. The chosen
 * category, page number, latest request URL and loaded titles are shared between the UI and loader
 * threads. A progress dialog with a 20-second timeout is driven through mHandler.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.EsouParser;
import com.base.EsuoTitle;
import com.base.HttpDownloader;
import com.weldavo.TTSEngine;
import com.ts.cjjz.R;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.melritix.ChapterReaderActivity;
import com.melritix.DownloadChapter;

import java.io.File;
import java.util.List;

public class TxtBookView extends RelativeLayout
{

	/**
	 * Static: set by OnDestroy, so the loads, progress dialogs and timeouts of a closed view stop;
	 * cleared when a new view is built.
	 */
	static boolean sbIsDesroy = false;

	mainActivity m_context = null;
	/**
	 * Category picked last in the first list; PrePage and NextPage rebuild URLs from it and do
	 * nothing while it is null.
	 */
	EsouParser.EsHeadInfo mCurHeadInfo = null;
	/**
	 * 1-based page of the title list, capped at 300 by NextPage. It is not reset when another
	 * category is picked, so that category opens at the page last shown.
	 */
	int mnCurPage = 1;
	ListView mListView1 = null;
	/**
	 * Title page list, shown in place of mListView1 once a load finishes; back() reverses the
	 * swap.
	 */
	ListView mListBookPage = null;
	/**
	 * Hidden in setView and not shown again anywhere in this class.
	 */
	ListView mListChapter = null;

	List<TitleInfo> mlstfinish = null;

	bookpageAdapter mbookpageAdapter = null;
	MainAdapter mMainAdapter = null;

	/**
	 * Used only to number title rows across pages, so it must match how many titles one page
	 * holds.
	 */
	int mnPageSize = 20;

	MenuDialog mMenuDialog = null;
	/**
	 * Null until the first load, so the title adapter reports no rows. It is replaced only on the
	 * UI thread inside _LoadTitle.
	 */
	List<EsuoTitle> mCurEsuoTitles = null;

	public TxtBookView(Context context)
	{
		super(context);
		// The cast throws ClassCastException for any other context; mMenuDialog, PlayData and the
		// inflaters all come from this activity.
		m_context = (mainActivity) context;
		setView();
	}

	public TxtBookView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_context = (mainActivity) context;
		setView();
	}

	public int OnDownLoadFinish(TitleInfo info)
	{
		return 0;
	}

	/**
	 * Returns true when it handled back by going from the title page to the categories, and false
	 * when the categories already show, leaving the press to the caller.
	 */
	public boolean back()
	{
		boolean bRet = false;
		if (mListBookPage.getVisibility() == View.VISIBLE)
		{
			mListBookPage.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
			bRet = true;
		}

		return bRet;
	}

	void setView()
	{
		// Clears the flag a destroyed view left behind, or the loads, dialogs and timeouts of this
		// new view would return early.
		sbIsDesroy = false;
		mMenuDialog = m_context.mMenuDialog;
		LayoutInflater.from(m_context).inflate(R.layout.txtbook, this);

		mListView1 = (ListView) findViewById(R.id.listView1);
		mListBookPage = (ListView) findViewById(R.id.listView2);
		mListChapter = (ListView) findViewById(R.id.listView3);

		findViewById(R.id.button1).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				HttpDownloader.Instance().StartDownLoad(null);

			}

		});
		findViewById(R.id.button1).setVisibility(View.GONE);

		mMainAdapter = new MainAdapter();
		mListView1.setAdapter(mMainAdapter);

		// 全部列表
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Rows map one to one onto getEsHeadinfos, as in MainAdapter, so position indexes
				// it directly.
				EsouParser.EsHeadInfo info = EsouParser.Instance()
						.getEsHeadinfos().get(position);
				mCurHeadInfo = info;

				String strUrl = EsouParser.Instance().getTitleUrl(info, mnCurPage);
				LoadTitle(strUrl);

			}

		});

		//文章目录
		mListBookPage.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				int nTitle = position - 1;
				// Rows are offset by one because row 0 of the adapter is the page-navigation bar,
				// so title i sits at row i + 1. The first row (-1 here) and the last row (index
				// size + 1) are navigation bars and fail this check, so they open nothing.
				if (nTitle >= 0 && nTitle < mCurEsuoTitles.size())
				{
					EsuoTitle title = mCurEsuoTitles.get(nTitle);
					
					
					  // The title reaches ChapterReaderActivity through its static fields, not
					  // intent extras, so they are set before startActivity.
					  ChapterReaderActivity.sstrTitleName = null;
					  ChapterReaderActivity.sCurTitle = title ;
					  ChapterReaderActivity.sOpenMode =
					  ChapterReaderActivity.OPENMODE_WEB ;
					  Intent in = new Intent(); 
					  in.setClass(m_context ,
					  ChapterReaderActivity.class) ;
					  m_context.startActivity(in) ;

				}
			}

		});

		mbookpageAdapter = new bookpageAdapter();
		mListBookPage.setAdapter(mbookpageAdapter);
		mListBookPage.setVisibility(View.GONE);
		mListChapter.setVisibility(View.GONE);
	}

	/**
	 * Chooses by province and city. "txt"/"local" opens a local text by title, and "txt"/"web"
	 * decodes mStrLocalUrl back into an EsuoTitle. If that decode gives null, nothing opens. Every
	 * other record goes to the activity's PlayData. A null mStrProvince throws here.
	 */
	void OnItemClickComon(TitleInfo info)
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
		else
		{
			if (m_context != null)
			{
				m_context.PlayData(info, true, false);
			}
		}
	}

	/**
	 * With a view, x is kept and y comes from the view's top on screen; without one, both given
	 * coordinates are used.
	 */
	public void TogleMenu(View view, int x, int y, TitleInfo info, int[] itens)
	{
		if (view != null)
		{
			mMenuDialog.setListener(mMenuListener, info);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// place the menu just below the clicked view
			mMenuDialog.setPosition(x, location[1] + 25, itens);
			mMenuDialog.show();
		}
		else
		{
			mMenuDialog.setListener(mMenuListener, info);
			mMenuDialog.setPosition(x, y, itens);
			mMenuDialog.show();
		}
	}

	/**
	 * Shared by the "more" icon and its parent. getView tags only the parent, so a click on the
	 * icon falls back to the parent's tag.
	 */
	View.OnClickListener mOnMoreClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			TitleInfo info = (TitleInfo) v.getTag();
			if (info == null)
				info = (TitleInfo) ((View) v.getParent()).getTag();
			TogleMenu(v, 50, 0, info, MenuDialog.NETBOOK_READER);
		}
	};

	/**
	 * Returns -1 without acting when info is null, and 0 otherwise. Each case saves the changed
	 * fields with UpdateOrInsert so the stored record follows the menu choice.
	 */
	MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener()
	{

		@Override
		public int OnMessage(int nMsg, TitleInfo info)
		{

			int nRet = -1;
			if (info != null)
				nRet = 0;
			else
			{
				return nRet;
			}

			switch (nMsg)
			{

			case MenuDialog.MENU_ADDTOFAV: {
				if (info != null)
				{
					if (info.mnIsFinish == 10)
						info.mnIsFinish = 11;

					info.mnFavLevel = DownloadData.Instance().getMaxFavLevel(
							m_context)
							+ 10;

					Toast.makeText(
							m_context,
							info.mStrTitle + "添加到下载列表" + info.mnIsFinish,
							Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info,
							false);
				}
			}

				break;
			case MenuDialog.MENU_DELETEFILE: {
				info.mnConnectError = 0;
				info.mnIsFinish = 4;
				info.mnFinishSize = 0;
				info.mnTotalSize = 0;

				// The record is reset and saved whether or not delete succeeds; the toast appears
				// only when a file was removed.
				File file = new File(info.mStrLocalUrl);
				if (file != null)
				{
					if (file.delete())
						Toast.makeText(m_context,
								"删除文件 " + info.mStrLocalUrl, Toast.LENGTH_SHORT)
								.show();
				}

				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				break;
			}
			case MenuDialog.MENU_PAUSE: {
				info.mnConnectError = 2;
				info.mnIsFinish = 0;
				Toast.makeText(m_context, info.mStrTitle + "暂停下载",
						Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();

				break;
			}

			case MenuDialog.MENU_REMOVE: {
				info.mnIsFinish = 3;
				Toast.makeText(m_context, info.mStrTitle + "删除下载任务",
						Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);

				HttpDownloader.Instance().ivalidate();
				break;
			}
			case MenuDialog.MENU_REMOVEFAV: {
				info.mnFavLevel = 2;
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				break;
			}
			// Both choices open DownloadChapter, which gets the record through its static sInfo.
			case MenuDialog.MENU_DOWNLOAD:
			case MenuDialog.MENU_REDOWNLOAD:
			{
				DownloadChapter.sInfo = info;
				Intent in = new Intent();
				in.setClass(m_context, DownloadChapter.class);
				m_context.startActivity(in);
				break;
			}
			case MenuDialog.MENU_PLAY: {
				OnItemClickComon(info);
				break;
			}

			default:
				break;
			}
			return nRet;
		}
	};

	/**
	 * A plain thread that runs the given Runnable, and does nothing if that Runnable is null.
	 */
	public class LoadChapterThread extends Thread
	{
		Runnable mRunnable = null;

		public LoadChapterThread(Runnable run)
		{
			mRunnable = run;
		}

		public void run()
		{

			if (mRunnable != null)
				mRunnable.run();
		}
	};

	/**
	 * URL of the latest page request; each result is checked against it. Example: pressing next
	 * twice from page 1 starts loads for pages 2 and 3. The page 2 result arrives while this holds
	 * the page 3 URL, so it is dropped.
	 */
	String mCurLoadUrl = "";

	/**
	 * Runs on the UI thread and records the URL before starting the thread, so threads from older
	 * requests already see themselves replaced. Each call starts its own thread.
	 */
	void LoadTitle(String strUrl)
	{
		mCurLoadUrl = strUrl ;
		LoadChapterThread loadChapterThread = new LoadChapterThread(
				new Runnable()
				{

					@Override
					public void run()
					{
						// Called from the worker thread; ShowProgressDlg posts the dialog itself
						// to mHandler.
						ShowProgressDlg("提示", "正在加载数据",
								TMMESSAGE, TIMEOUT);
						_LoadTitle(strUrl);

						cancelProgress();
					}

				});
		loadChapterThread.start();
	}

	/**
	 * Runs on the worker thread because InitEsouTitle blocks while it fetches and parses the page.
	 */
	void _LoadTitle(String strUrl)
	{
		if( sbIsDesroy )
			return ;
		// a newer page request has replaced this one
		if( !mCurLoadUrl.equals(strUrl))
			return ;
		
		// Loaded on the worker thread; the list is swapped in on the UI thread, where the adapter
		// is told of it.
		final List<EsuoTitle> titles = EsouParser.Instance()
				.InitEsouTitle(m_context, strUrl);

		if (mHandler != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// a newer page request was made while this one loaded
					if( !mCurLoadUrl.equals(strUrl))
						return ;
					mCurEsuoTitles = titles;
					mListBookPage.setVisibility(View.VISIBLE);
					mListView1.setVisibility(View.GONE);
					mbookpageAdapter.notifyDataSetChanged();
					
					cancelProgress();
					
					
				}
			});
		}
	}

	/**
	 * Rows come straight from EsouParser's category list; a new row is inflated on every call. Odd
	 * rows (1, 3, 5…) get a translucent grey background with alpha 0x20.
	 */
	class MainAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return EsouParser.Instance().getEsHeadinfos().size();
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
		public View getView(int nCurId, View arg1, ViewGroup arg2)
		{
			View itemView = null;

			EsouParser.EsHeadInfo info = EsouParser.Instance()
					.getEsHeadinfos().get(nCurId);

			itemView = m_context.getLayoutInflater()
					.inflate(R.layout.listitem3, null);

			TextView text = (TextView) itemView.findViewById(R.id.TextView01);
			TextView verInfo = (TextView) itemView.findViewById(R.id.verinfo);
			ImageView imageView01 = (ImageView) itemView
					.findViewById(R.id.ImageView01);
			ImageView imageView02 = (ImageView) itemView
					.findViewById(R.id.ImageView02);

			ProgressBar mProgress = (ProgressBar) itemView
					.findViewById(R.id.progressBar);
			mProgress.setVisibility(View.GONE);

			text.setText(info.mStrTitle);

			if ((nCurId & 0x01) != 0)
			{
				itemView.setBackgroundColor(0x20808080);
			}
			return itemView;
		}
	}

	class bookpageAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			if (mCurEsuoTitles == null)
				return 0;
			// one extra row before and after the titles for page navigation
			return mCurEsuoTitles.size() + 2;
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

		/**
		 * Stops at page 1. The page number changes before the load starts, so the "n/300" label
		 * shows the new number after the list refreshes.
		 */
		void PrePage()
		{
			if (mCurHeadInfo != null && mnCurPage > 1)
			{
				mnCurPage--;
				String strUrl = EsouParser.Instance().getTitleUrl(mCurHeadInfo,
						mnCurPage);

				LoadTitle(strUrl);
			}
		}

		/**
		 * Capped at 300, the same limit the navigation label shows.
		 */
		void NextPage()
		{
			if (mCurHeadInfo != null && mnCurPage < 300)
			{
				mnCurPage++;
				String strUrl = EsouParser.Instance().getTitleUrl(mCurHeadInfo,
						mnCurPage);

				LoadTitle(strUrl);
			}
		}

		@Override
		public View getView(int nCurId, View arg1, ViewGroup arg2)
		{
			View itemView = null;

			// With 20 titles there are 22 rows: rows 0 and 21 are navigation bars, and rows 1 to
			// 20 are titles 0 to 19.
			if (nCurId == 0 || nCurId >= mCurEsuoTitles.size() + 1)
			{
				itemView = m_context.getLayoutInflater().inflate(
						R.layout.pagebuttom, null);

				itemView.findViewById(R.id.prepage).setOnClickListener(
						new OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{
								PrePage();

							}

						});

				itemView.findViewById(R.id.nextpage).setOnClickListener(
						new OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{
								NextPage();
							}

						});

				TextView pageText = (TextView) itemView
						.findViewById(R.id.textView1);
				pageText.setText(mnCurPage + "/300");
				itemView.setOnClickListener(null);
			}
			else
			{
				int nTitle = nCurId - 1;
				EsuoTitle info = mCurEsuoTitles.get(nTitle);

				itemView = m_context.getLayoutInflater().inflate(
						R.layout.listitem2, null);
				TextView text = (TextView) itemView.findViewById(R.id.TextView01);
				TextView verInfo = (TextView) itemView.findViewById(R.id.verinfo);
				ImageView imageMore = (ImageView) itemView.findViewById(R.id.ImageView02);
				ImageView imageBookmark = (ImageView) itemView
						.findViewById(R.id.ImageView03);
				ProgressBar mProgress = (ProgressBar) itemView
						.findViewById(R.id.progressBar);
				mProgress.setVisibility(View.GONE);

				((View) imageBookmark.getParent()).setVisibility(View.GONE);
				((View) imageMore.getParent()).setVisibility(View.VISIBLE);

				// Looks up a stored record by title name under "txt"/"web". If there is none, it
				// builds an unsaved one whose mStrLocalUrl holds the EsuoTitle encoded by
				// EsInfo2Str, which OnItemClickComon later decodes with Str2EsInfo.
				TitleInfo mInfo = DownloadData.Instance().getTitleInfo(null,
						"txt", "web", info.name);
				if (mInfo == null)
				{
					mInfo = new TitleInfo();
					mInfo.mStrProvince = "txt";
					mInfo.mStrCity = "web";
					mInfo.mStrTitle = info.name;
					mInfo.mnIsFinish = 5;
					// The encoder is always given a non-null chapter name.
					if( info.mCurChapterName == null )
						info.mCurChapterName = "" ;
					mInfo.mStrLocalUrl = ChapterReadView.EsInfo2Str(info);
				}

				if (mInfo != null)
				{
					((View) imageMore.getParent()).setTag(mInfo);
				}
				((View) imageMore.getParent()).setOnClickListener(mOnMoreClick);
				imageMore.setOnClickListener(mOnMoreClick);

				// Numbers titles across pages. Example: on page 3 the third title (nTitle 2) shows
				// 2 + 1 + 2 × 20 = 43, so "43. name".
				text.setText((nTitle + 1) + (mnCurPage - 1)*mnPageSize + ". " + info.name);

				// Shading follows the title index, not the row index, which is one higher.
				if ((nTitle & 0x01) != 0)
				{
					itemView.setBackgroundColor(0x20808080);
				}
			}
			return itemView;
		}

	}
	 
	 /**
	  * 20,000 ms before the timeout message TMMESSAGE fires.
	  */
	 int TIMEOUT = 1000*20 ;
	 int TMMESSAGE = 1 ;  
	 
	 ProgressDialog mProgressDialog = null ;
	 /**
	  * Any earlier dialog is dismissed at once. The new cancelable, indeterminate dialog is
	  * created on the handler's thread, and its cancel listener does nothing. The timeout is
	  * queued whether or not the dialog has appeared yet.
	  */
	 void ShowProgressDlg(final String title ,final String message ,int DelayMsg , int DelayTime )
	 {
		 if( sbIsDesroy )
			 return;
		 
		 if( m_context == null )
			 return ;
		 if( mProgressDialog != null )
		 {
			 mProgressDialog.dismiss();
			 mProgressDialog = null ;
		 }
		 if( mHandler != null )
			 mHandler.post(new Runnable()
			 {

		 		@Override
		 		public void run()
		 		{
		 			mProgressDialog = ProgressDialog.show(m_context,  
			 				 title, message,  true,true  , new DialogInterface.OnCancelListener()
			 				 {
			 					 public void onCancel(DialogInterface dialog) {  
			          		 	}  
			          		}  
			 			); 
		 		}
			 });
			 
			 // Queues the timeout message (TMMESSAGE after TIMEOUT ms, 20 s); cancelProgress
			 // removes it when the dialog is closed.
			 mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);
	 }
	 
	 
	 /**
	  * Does nothing until the posted dialog has been created and stored. Otherwise it posts the
	  * dismissal and removes the pending timeout, so the timeout toast does not follow a load that
	  * finished in time.
	  */
	 void cancelProgress()
	 {
		 if( sbIsDesroy )
			 return ;
		 if( m_context == null || mProgressDialog == null )
			 return;
		 if( mHandler != null )
		 {
			 mHandler.post(new Runnable(){
				@Override
				public void run() {
					if( mProgressDialog != null )
						mProgressDialog.dismiss();
					mProgressDialog = null;
					mHandler.removeMessages(TMMESSAGE);
				}
				 
			 });
		 }
		 
	 }
	 
	 /**
	  * Created with the view, so it is bound to the looper of the thread building it; posted
	  * Runnables and the timeout run on that thread.
	  */
	 Handler mHandler = new Handler() 
	 {  
		  public void handleMessage(Message msg) {  
		  
			   if( sbIsDesroy )
				   return ;
		   
		   // loading took too long: close the progress dialog
		   if( msg.what == TMMESSAGE )
		   {
			   // Dismisses the dialog but keeps the reference, so a later cancelProgress still
			   // posts a second dismissal and clears it. The toast shows only while
			   // utility.sbIsShowTimeOut is set.
			   mHandler.removeMessages(TMMESSAGE);
			   if( mProgressDialog != null )
				   mProgressDialog.dismiss();
			   if( utility.sbIsShowTimeOut )
				   Toast.makeText(m_context, "加载数据超时",  Toast.LENGTH_SHORT).show();  
			   
		   }
		   super.handleMessage(msg);
		  }  
	 }; 
	 
	 
	 
	 /**
	  * The flag is static, so it stops work for every instance until another view runs setView.
	  * The TTS engine's empty listener is cleared as well.
	  */
	 public void OnDestroy()
	 {
		 sbIsDesroy = true ;
		 TTSEngine.getInstance().setOnEmptyListener(null);
	 }

}
