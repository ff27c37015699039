/*
 * Shows a six-row menu list; picking a row hides it and shows one of five sub-lists filled from
 * DownloadData: favourites, last played, unfinished downloads, finished downloads, and a
 * local-file list. The local-file list runs in a flat search mode or a directory browser mode.
 * Each sub-list row has a "more" control that opens the activity's shared MenuDialog through
 * TogleMenu with a set of menu items. mMenuListener then applies the chosen action to that row's
 * TitleInfo, saves it with UpdateOrInsert and refreshes every adapter. back() undoes one level of
 * this navigation. The hosting Context must be a mainActivity whose mMenuDialog is already set
 * when the view is built.
 */
package com.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.base.MediaSearch;
import com.ts.cjjz.R;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.melritix.ChapterReaderActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Only one ListView is visible at a time; each adapter draws straight from one of the List fields
 * below, so a list is refreshed by reassigning its field and then calling notifyDataSetChanged.
 */
public class PlayListView extends RelativeLayout {
	ListView mListFinish = null;
	ListView mListUnfinish = null;
	List<TitleInfo> mlstUnfinish = null;
	List<TitleInfo> mlstfinish = null;
	UnfinishAdapter mUnfinishAdapter = null;
	finishAdapter mfinishAdapter = null;
	/**
	 * Paths returned by MediaSearch.getSdcardFile, used only when mbIsOpenDir is false;
	 * DeletelocalFile prunes it after a successful delete.
	 */
	List<String> mLocalFiles = null;
	mainActivity m_context = null;
	ListView mListView1 = null;
	ListView mLastplayListView = null;
	ListView mListViewMyFav = null;
	List<TitleInfo> mlstMyFav = null;
	List<TitleInfo> mLastPlay = null;
	MyFavAdapter mMyFavAdapter = null;
	LastPlayAdapter mLatPlayAdapter = null;
	MainAdapter mMainAdapter = null;
	ListView mListLocalFile = null;
	localFileAdapter mFileAdapter = null;
	/**
	 * The dialog is owned by the activity and shared by every sub-list; TogleMenu rebinds its
	 * listener and TitleInfo before each show.
	 */
	MenuDialog mMenuDialog = null;
	/**
	 * Chooses how mListLocalFile behaves, since both modes share mFileAdapter: true adds a back
	 * row at position 0 and shifts every other position by one; false indexes mLocalFiles
	 * directly.
	 */
	boolean mbIsOpenDir=false;
	/**
	 * The label order must match the position branches in mListView1's click listener, and
	 * MainAdapter's count is this array's length.
	 */
	String []mStrheads = {"书签","最近播放","正在下载","下载完成","搜索本地","浏览本地目录"};
	/**
	 * The adapters put the TitleInfo tag on the parent of the more icon and attach this listener
	 * to both the icon and that parent, so the tag is read from the clicked view and, if missing,
	 * from its parent.
	 */
	OnClickListener mOnFavMoreClick = new OnClickListener(){
		public void onClick(View v) {
			 TitleInfo info = (TitleInfo) v.getTag();
			 if(info == null){
				 info = (TitleInfo) ((View)v.getParent()).getTag();
			 }
			 // x is 50; y is ignored here because a view is passed, and TogleMenu places the menu
			 // just below the view's screen position.
			 TogleMenu(v,50,0,info,MenuDialog.MENU_FAV);
		}
		
	};
	/**
	 * Same tag lookup as the favourites handler, but opens the last-played item set.
	 */
	OnClickListener mOnLastPlayMoreClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			 TitleInfo info = (TitleInfo) v.getTag();
			 if(info == null){
				 info = (TitleInfo) ((View)v.getParent()).getTag();
			 }
			TogleMenu(v,50,0,info,MenuDialog.MENU_LASTPLAY);
		} 
	};
	/**
	 * Returns -1 when no TitleInfo is bound. Otherwise it runs the action, refreshes every adapter
	 * that exists and returns 0.
	 */
	MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener(){
		public int OnMessage(int nMsg,TitleInfo info) {
			if(info != null){
			switch(nMsg){
			case MenuDialog.MENU_ADDTOFAV://加入下载列表或开始下载,普通下载
				if(info != null){
				if(info.mnIsFinish == 10) info.mnIsFinish = 11;//重新下载
				// Puts the entry one step of 10 above the current highest fav level, e.g. a stored
				// maximum of 30 gives 40.
				info.mnFavLevel = DownloadData.Instance().getMaxFavLevel(m_context)+10;
				Toast.makeText(m_context, info.mStrTitle+"添加到下载列表"+info.mnIsFinish, Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				}else return -1;
				break; 
			// Clears the error and size fields and sets mnIsFinish to 4. The record is saved with
			// the true flag whether or not a file was actually deleted.
			case MenuDialog.MENU_DELETEFILE:
				info.mnConnectError = 0;
				info.mnIsFinish = 4;
				info.mnFinishSize = 0;
				info.mnTotalSize = 0;
				File file = null;
				String strFilename = info.mStrLocalUrl;
				// For entries created from local files, mStrCity is "local" and the path also sits
				// in mStrTitle, so that path is the one deleted.
				if(info.mStrCity != null && info.mStrCity.equals("local")
						&& info.mStrTitle != null){
					strFilename = info.mStrTitle;
				}
				if(strFilename != null) file = new File(strFilename);
				if(file != null){
					if(file.delete()){
						// mLocalFiles is pruned only when the delete succeeded, so the flat list
						// keeps showing a file that could not be removed.
						DeletelocalFile(strFilename);
						Toast.makeText(m_context, "删除文件 "+info.mStrLocalUrl, Toast.LENGTH_SHORT).show();
						}
					
				}
				DownloadData.Instance().UpdateOrInsert(m_context, info, true);
				// HttpDownloader.ivalidate follows every change to a download record in this
				// listener: delete, pause, resume and remove.
				HttpDownloader.Instance().ivalidate();
				break;
			// The pair mnConnectError 2 with mnIsFinish 0 is what UnfinishAdapter checks to add
			// its paused marker to a row.
			case MenuDialog.MENU_PAUSE://暂停下载
				info.mnConnectError = 2;
				info.mnIsFinish = 0;
				Toast.makeText(m_context, info.mStrTitle+"暂停下载", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				if(mUnfinishAdapter != null)mUnfinishAdapter.notifyDataSetChanged();
				break;
			// The three resume items share one path. Local entries only get a toast and no record
			// change. MENU_DOWNLOADPLAY then also starts playback through PlayData with
			// mbIsDownLoadPlay set, local or not.
			case MenuDialog.MENU_DOWNLOADPLAY://边载边听
			case MenuDialog.MENU_REDOWNLOAD://继续下载,普通下载
			case MenuDialog.MENU_DOWNLOAD://继续下载,普通下载
				if(info.mStrCity.equals("local") && info.mStrCity.contains("local")){
					Toast.makeText(m_context, "本地文件，无须下载.", Toast.LENGTH_SHORT).show();
				}else{
				info.mnConnectError = 0;
				info.mnIsFinish = 0;
				Toast.makeText(m_context, info.mStrTitle+"继续下载", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				if(mUnfinishAdapter != null)mUnfinishAdapter.notifyDataSetChanged();
				}
				if(nMsg == MenuDialog.MENU_DOWNLOADPLAY){
					info.mbIsDownLoadPlay = true;
					m_context.PlayData(info,true,false);
				}
				break;
			case MenuDialog.MENU_REMOVE://删除下载任务
				info.mnIsFinish = 3;
				Toast.makeText(m_context, info.mStrTitle+"删除下载任务", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				break;
			case MenuDialog.MENU_PLAY://播放
				OnItemClickComon(info);
				break;
			// After saving mnFavLevel 2, mlstMyFav is reloaded from storage so the favourites list
			// shows the stored result rather than the in-memory list.
			case MenuDialog.MENU_REMOVEFAV://加入收藏
				info.mnFavLevel = 2;
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				mlstMyFav = DownloadData.Instance().getFavList(m_context,false);
				mMyFavAdapter.notifyDataSetChanged();
				break;
			}
			// All adapters are refreshed because one TitleInfo can appear in several lists at
			// once.
			if(mUnfinishAdapter != null)mUnfinishAdapter.notifyDataSetChanged();
			if(mFileAdapter != null)mFileAdapter.notifyDataSetChanged();
			if(mfinishAdapter != null)mfinishAdapter.notifyDataSetChanged();
			if(mLatPlayAdapter != null)mLatPlayAdapter.notifyDataSetChanged();
			if(mMyFavAdapter != null)mMyFavAdapter.notifyDataSetChanged();
			return 0;
			}
				return -1;
		}
		
	};
	OnClickListener mOnMoreClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			 TitleInfo info = (TitleInfo) v.getTag();
			 if(info == null){
				 info = (TitleInfo) ((View)v.getParent()).getTag();
			 }
			TogleMenu(v,50,0,info,MenuDialog.MENU_UNFINISH);
		} 
	};
	
	OnClickListener mOnFinishMoreClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			 TitleInfo info = (TitleInfo) v.getTag();
			 if(info == null){
				 info = (TitleInfo) ((View)v.getParent()).getTag();
			 }
			TogleMenu(v,50,0,info,MenuDialog.MENU_FINISH);
		} 
	};
	OnClickListener mFileClickListener= new OnClickListener() {
		@Override
		public void onClick(View v) {
			 TitleInfo info = (TitleInfo) v.getTag();
			 if(info == null){
				 info = (TitleInfo) ((View)v.getParent()).getTag();
			 }
			 if(info != null) TogleMenu(v,50,0,info,MenuDialog.MENU_LOCALFILE);
		} 
	};
	/**
	 * The cast means any Context other than mainActivity throws here. setView must run after
	 * m_context is set because it reads m_context.mMenuDialog.
	 */
	public PlayListView(Context context) {
		super(context);
		m_context = (mainActivity) context;
		setView();
	}
	
	public PlayListView(Context context,AttributeSet attr) {
		super(context,attr);
		m_context = (mainActivity) context;
		setView();
	}
	/**
	 * Reloads only the download list that is currently visible, unfinished first. If neither is
	 * visible nothing is reloaded; each list is reloaded anyway when it is reopened from the main
	 * menu.
	 */
	public int OnDownLoadFinish(TitleInfo info) {
		utility.Log("", "OnDownLoadFinish ");
		if(mListUnfinish != null && mListUnfinish.getVisibility() == View.VISIBLE){
			mlstUnfinish = DownloadData.Instance().getUnfinish(m_context,true);
			mUnfinishAdapter.notifyDataSetChanged();
		}else if(mListFinish != null && mListFinish.getVisibility() == View.VISIBLE){
			mlstfinish = DownloadData.Instance().getfinish(m_context);
			mfinishAdapter.notifyDataSetChanged();
		}
		return 0;
	}
	/**
	 * Returns true when it handled the back step and false when the main list is already showing,
	 * so the caller can apply its own back handling. It reads mListLocalFile, which exists only
	 * after setView has run.
	 */
	public boolean back(){
		if(mListLocalFile.getVisibility() == View.VISIBLE){
			// In directory mode this moves up one folder and stays in the browser. At the root, or
			// when the parent lists no entries, rettoparent returns false and the browser closes
			// instead.
			if(mbIsOpenDir && mFileDir != null && mFileDir.rettoparent()){
				mFileAdapter.notifyDataSetChanged();
			}else{
				mListLocalFile.setVisibility(View.GONE);
				mListView1.setVisibility(View.VISIBLE);
			}	
		}else if(mLastplayListView.getVisibility() == View.VISIBLE){
			mLastplayListView.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
		}else if(mListViewMyFav.getVisibility() == View.VISIBLE){
			mListViewMyFav.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
		}else if(mListFinish.getVisibility() == View.VISIBLE ){
			mListFinish.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
		}else if(mListUnfinish.getVisibility() == View.VISIBLE ){
			mListUnfinish.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
		}else return false;
		
		return true;
	}
	/**
	 * Finds the three list views declared in the download layout, loads both download lists, wires
	 * adapters and row clicks, then hides all three. setView calls it after inflating, because
	 * findViewById needs the inflated layout.
	 */
	void setDownLoadView(){
		mListUnfinish = (ListView) findViewById(R.id.listView4);
		mListFinish = (ListView) findViewById(R.id.listView5);
		mListLocalFile = (ListView) findViewById(R.id.listView6);
		mlstUnfinish = DownloadData.Instance().getUnfinish(m_context,true);
		mlstfinish = DownloadData.Instance().getfinish(m_context);
		mfinishAdapter = new finishAdapter(); 
		mListFinish.setAdapter(mfinishAdapter);
		mUnfinishAdapter = new UnfinishAdapter();
		mListUnfinish.setAdapter(mUnfinishAdapter);
		mListUnfinish.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				// The row position indexes directly into mlstUnfinish, the same list
				// UnfinishAdapter draws.
				if(mlstUnfinish.size() >= position){
					TitleInfo info = mlstUnfinish.get(position);
					if(info != null){
						OnItemClickComon(info);
					}
				}
				
			}
		});
		mListFinish.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				if(mlstfinish.size() >= position){
					TitleInfo info = mlstfinish.get(position); 
						if(info != null){
							OnItemClickComon(info);
						}
					}
			}
		});
		mListFinish.setVisibility(View.GONE);
		mListUnfinish.setVisibility(View.GONE);
		mListLocalFile.setVisibility(View.GONE);
	}
	

	/**
	 * The order matters. The layout is inflated into this view before any findViewById call. The
	 * fav and last-play adapters exist before setDownLoadView runs. mListLocalFile gets its click
	 * listener only after setDownLoadView has assigned it.
	 */
	void setView(){
		mMenuDialog = m_context.mMenuDialog;
		LayoutInflater.from(m_context).inflate(R.layout.download, this);
		mListView1 = (ListView) findViewById(R.id.listView1);
		mListViewMyFav = (ListView) findViewById(R.id.listView2);
		mLastplayListView = (ListView) findViewById(R.id.listView3);
		findViewById(R.id.button1).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				EsouParser.Instance().InitEsouTitle(m_context,"");
			}
		});
		// The button gets a listener but is then hidden, so the listener only runs if something
		// else shows the button again.
		findViewById(R.id.button1).setVisibility(View.GONE);
		mMainAdapter = new MainAdapter();
		mFileAdapter = new localFileAdapter();
		mListView1.setAdapter(mMainAdapter);
		mListView1.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				// Each branch reloads its backing list, shows the target list, hides the menu list
				// and notifies the adapter, so the opened list always reflects current storage.
				if(position == 0){//我的收藏
					mlstMyFav = DownloadData.Instance().getFavList(m_context,false);
					mListViewMyFav.setVisibility(View.VISIBLE);
					mLastplayListView.setVisibility(View.GONE);
					mListView1.setVisibility(View.GONE);
					mMyFavAdapter.notifyDataSetChanged();
				}else if(position == 1){//最后播放
					mLastplayListView.setVisibility(View.VISIBLE);
					mLastPlay = DownloadData.Instance().getLastPlay(m_context);
					mListView1.setVisibility(View.GONE);
					mListViewMyFav.setVisibility(View.GONE);
					mLatPlayAdapter.notifyDataSetChanged();
				}else if(position == 2){//下载
					mlstUnfinish = DownloadData.Instance().getUnfinish(m_context,true);
					mListUnfinish.setVisibility(View.VISIBLE);
					mListFinish.setVisibility(View.GONE);
					mListView1.setVisibility(View.GONE);
					mUnfinishAdapter.notifyDataSetChanged();
				}else if(position == 3){//已下载页面
					mListFinish.setVisibility(View.VISIBLE);
					mlstfinish = DownloadData.Instance().getfinish(m_context);
					mListView1.setVisibility(View.GONE);
					mListUnfinish.setVisibility(View.GONE);
					mfinishAdapter.notifyDataSetChanged();
				}else if(position == 4){//本地文件
					mbIsOpenDir = false;
					mListLocalFile.setVisibility(View.VISIBLE);
					mLocalFiles = MediaSearch.getSdcardFile(false);
					mListLocalFile.setAdapter(mFileAdapter);
					mFileAdapter.notifyDataSetChanged();
					mListView1.setVisibility(View.GONE);
				}else if(position == 5){
					mbIsOpenDir = true;
					if(mFileDir == null) mFileDir = new FileDir();
					if(mFileDir != null) mFileDir.reset();
					mListLocalFile.setVisibility(View.VISIBLE);
					mListLocalFile.setAdapter(mFileAdapter);
					mFileAdapter.notifyDataSetChanged();
					mListView1.setVisibility(View.GONE);
				}
			}
		});
		mlstMyFav = DownloadData.Instance().getFavList(m_context,false);
		mLastPlay = DownloadData.Instance().getLastPlay(m_context);
		mLatPlayAdapter = new LastPlayAdapter();
		mLastplayListView.setAdapter(mLatPlayAdapter);
		mMyFavAdapter = new MyFavAdapter();
		mListViewMyFav.setAdapter(mMyFavAdapter);
		
		mListViewMyFav.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				if(mlstMyFav.size() >= position){
					TitleInfo info = mlstMyFav.get(position);
					OnItemClickComon(info);
				}
			}
		});
		setDownLoadView();
		mLastplayListView.setVisibility(View.GONE);
		mListViewMyFav.setVisibility(View.GONE);
		// In directory mode, row 0 is the back row and every other row maps to mFileDir index
		// position-1; a directory row descends into it. A file path containing ".txt" opens the
		// reader and one containing ".mp3" is saved and played. Any other path is ignored.
		mListLocalFile.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String strName = "";
				if(mbIsOpenDir){
					if(mFileDir == null) return;
					if(position == 0){
						back();
						return;
					}
					File file = mFileDir.getFile(position -1);
					if(file == null) return;
					if(file.isDirectory()){
						mFileDir.setCurDir(file.getAbsolutePath());
						mFileAdapter.notifyDataSetChanged();
						return;
					}
					strName = file.getAbsolutePath();
				}else{
					if(mLocalFiles == null || mLocalFiles.size() <= position ) return;
					strName = mLocalFiles.get(position);
				}
				// Matching is by substring and txt is tested first, so "/mnt/a.txt/b.mp3" is
				// opened as text.
				if(strName.contains(".txt")){
					ChapterReaderActivity.sLocalTxtName = strName;
					ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
					Intent in = new Intent();
					in.setClass(m_context, ChapterReaderActivity.class);
					m_context.startActivity(in);
				}
				else if(strName.contains(".mp3")){
					// Builds the same kind of local mp3 record that localFileAdapter creates, then
					// saves it before playback so it is stored.
					TitleInfo info = new TitleInfo();
					info.mStrProvince = "mp3";
					info.mStrCity = "local";
					info.mStrTitle = strName;
					info.mStrLocalUrl = strName;
					info.mStrUrl = "";
					info.mnIsFinish = 6;;
					DownloadData.Instance().UpdateOrInsert(m_context, info,false);
					utility.Log("", "save local mp3");
					if(m_context != null) m_context.PlayData(info,true,false);
				}		
			}
			
		});
		
		mLastplayListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				// Unlike the other lists, this check requires position to be strictly below the
				// size.
				if(mLastPlay != null && mLastPlay.size() > position){
					TitleInfo info = mLastPlay.get(position);
					OnItemClickComon(info);
				}
			}
		});
	} 
	/**
	 * Routes by mStrProvince and mStrCity. For "txt" with "local", mStrTitle is the file path. For
	 * "txtload", mStrLocalUrl is the file path. For "txt" with "web", mStrLocalUrl is decoded into
	 * an EsuoTitle and nothing opens if that yields null. Anything else goes to PlayData. The
	 * reader receives its input through static fields on ChapterReaderActivity, which must be set
	 * before startActivity.
	 */
	void OnItemClickComon(TitleInfo info){
		if(info.mStrProvince.equals("txt") && info.mStrCity.equals("local")){
			ChapterReaderActivity.sLocalTxtName = info.mStrTitle;
			ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
			Intent in = new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);
			m_context.startActivity(in); 
		}else if(info.mStrProvince.equals("txtload")){
			ChapterReaderActivity.sLocalTxtName = info.mStrLocalUrl;
			ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
			Intent in = new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);
			m_context.startActivity(in); 
		}else if(info.mStrProvince.equals("txt") && info.mStrCity.equals("web")){
			EsuoTitle esInfo = ChapterReadView.Str2EsInfo(info.mStrLocalUrl);
			if(esInfo != null){
				ChapterReaderActivity.sstrTitleName = info.mStrTitle;
				ChapterReaderActivity.sCurTitle = esInfo;
				ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_WEB;
				Intent in = new Intent();
				in.setClass(m_context, ChapterReaderActivity.class);
				m_context.startActivity(in);
			}
		}
		else if(m_context != null) m_context.PlayData(info,true,false);
	}
	/**
	 * Binds the shared dialog to mMenuListener and info, then positions and shows it. With a view,
	 * y is taken from the view's screen top plus 25, e.g. a row at screen y 300 puts the menu at
	 * (50, 325). Without a view, x and y are used as given.
	 */
	public void TogleMenu(View view,int x,int y, TitleInfo info,int[] itens){
		if(view != null){
		mMenuDialog.setListener(mMenuListener,info);
		int location[] = new  int[2];
		view.getLocationOnScreen(location); 
		mMenuDialog.setPosition(x, location[1]+25, itens);
		mMenuDialog.show();
		}else{
			mMenuDialog.setListener(mMenuListener,info);
			mMenuDialog.setPosition(x, y, itens);
			mMenuDialog.show();
		}
	}
	/**
	 * Removes every entry whose path ends with strFilename. After a removal, i-- makes the loop
	 * re-check the index the next element moved into, e.g. for [a, b, b] removing index 1 still
	 * reaches the second b.
	 */
	void DeletelocalFile(String strFilename){
		if(mLocalFiles == null) return;
		for(int i = 0;i<mLocalFiles.size();i++){
			if(mLocalFiles.get(i).endsWith(strFilename)){
				mLocalFiles.remove(i--);
			}
		}
	}
	/**
	 * Adapter for unfinished downloads. getCount reloads from DownloadData whenever the list is
	 * null or empty, so an empty list re-queries storage on each layout pass. Each getView
	 * inflates a fresh row and never reuses convertView.
	 */
	class UnfinishAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if(mlstUnfinish == null || mlstUnfinish.size() <= 0){
				mlstUnfinish = DownloadData.Instance().getUnfinish(m_context,true);
			}
			return mlstUnfinish == null?0:mlstUnfinish.size(); 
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
		public View getView(int position, View convertView, ViewGroup parent) {
			  TitleInfo info = mlstUnfinish.get(position);
			  LayoutInflater inflater = m_context.getLayoutInflater();
			  View itemView =  inflater.inflate(R.layout.listitem2,null);
			  TextView text = (TextView) itemView.findViewById(R.id.TextView01);
			  TextView verInfoText = (TextView) itemView.findViewById(R.id.verinfo);
			  ImageView imageMore = (ImageView) itemView.findViewById(R.id.ImageView02);
			  ImageView imageBookmark = (ImageView) itemView.findViewById(R.id.ImageView03);
			  ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			  ((View)imageBookmark.getParent()).setTag(info);
			  ((View)imageMore.getParent()).setTag(info);
			  ((View)imageMore.getParent()).setOnClickListener(mOnMoreClick); 
			  imageMore.setOnClickListener(mOnMoreClick);   
			  progressBar.setVisibility(View.GONE);
			  if(text != null) text.setTextColor(0xff333333);
			  // A total size of 0 skips the progress bar, which also avoids dividing by zero.
			  if(info != null && info.mnTotalSize != 0){
				  // Computed in long because finish*100 can exceed int range for large files, e.g.
				  // 30,000,000 bytes times 100 is 3,000,000,000. As a worked case, 512,000 of
				  // 2,048,000 gives 25.
				  int nPer = (int) ((long) info.mnFinishSize*100/info.mnTotalSize);
				  text.setText(info.mStrTitle+" "+nPer+"%");
				  progressBar.setVisibility(View.VISIBLE);
				  progressBar.setMax(100);
				  progressBar.setProgress(nPer);
			  }
			  String strInf ="";
			  utility.Log("", "下载任务 "+info.mnConnectError+" "+info.mnIsFinish);
			  if(info.mnConnectError == 2 && (info.mnIsFinish == 10 || info.mnIsFinish == 0)){
				  strInf = "(下载暂停)";
			  }
			  text.setText(info.mStrTitle+strInf);
			  // Odd positions get a translucent grey background, giving alternating row shading;
			  // every adapter here uses the same rule.
			  if((position&1) != 0){
					itemView.setBackgroundColor(0x20808080);
				}
			return itemView;
		} 
	}
	/**
	 * Adapter for finished downloads: it hides the bookmark area and opens the MENU_FINISH items
	 * from the more control.
	 */
	class finishAdapter extends BaseAdapter{
		@Override
		public int getCount() {  
			return mlstfinish == null?0:mlstfinish.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			  TitleInfo info = mlstfinish.get(position);
			  LayoutInflater inflater = m_context.getLayoutInflater();
			  View itemView =  inflater.inflate(R.layout.listitem2,null);
			  TextView text = (TextView) itemView.findViewById(R.id.TextView01);
			  TextView verInfoText = (TextView) itemView.findViewById(R.id.verinfo);
			  ImageView imageMore = (ImageView) itemView.findViewById(R.id.ImageView02);
			  ImageView imageBookmark = (ImageView) itemView.findViewById(R.id.ImageView03); 
			  ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			  progressBar.setVisibility(View.GONE);
			  ((View)imageBookmark.getParent()).setVisibility(View.GONE);
			  ((View)imageMore.getParent()).setVisibility(View.VISIBLE);
			  ((View)imageMore.getParent()).setTag(info);
			  ((View)imageMore.getParent()).setOnClickListener(mOnFinishMoreClick);
			  imageMore.setOnClickListener(mOnFinishMoreClick);
			  text.setText(info.mStrTitle);
			  text.setTextColor(0xff333333);
			  if((position&1) != 0){
					itemView.setBackgroundColor(0x20808080);
				}
			return itemView;
		} 
	}
	
	/**
	 * Adapter for the main menu: one row per mStrheads label, with no tag or more handler.
	 */
	class MainAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mStrheads == null?0:mStrheads.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			 
			  LayoutInflater inflater = m_context.getLayoutInflater();
			  View itemView =  inflater.inflate(R.layout.listitem3,null);
			  TextView text = (TextView) itemView.findViewById(R.id.TextView01);
			  TextView verInfoText = (TextView) itemView.findViewById(R.id.verinfo);
			  ImageView image = (ImageView) itemView.findViewById(R.id.ImageView01); 
			  ImageView imageMoreIcon = (ImageView) itemView.findViewById(R.id.ImageView02);
			  ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			  progressBar.setVisibility(View.GONE);
			  text.setText(mStrheads[position]);
			  text.setTextColor(0xff333333);
			  if((position&1) != 0){
					itemView.setBackgroundColor(0x20808080);
				}
			return itemView;
		} 
	}
	/**
	 * Adapter for last played. Rows inflate listitem2 with the bookmark area hidden, and the more
	 * control opens the MENU_LASTPLAY items.
	 */
	class LastPlayAdapter extends BaseAdapter{ 
		@Override
		public int getCount() {
			return mLastPlay == null?0:mLastPlay.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			  TitleInfo info = mLastPlay.get(position);
			  LayoutInflater inflater = m_context.getLayoutInflater();
			  View itemView =  inflater.inflate(R.layout.listitem2,null);
			  TextView text = (TextView) itemView.findViewById(R.id.TextView01);
			  TextView verInfoText = (TextView) itemView.findViewById(R.id.verinfo);
			  ImageView imageMore = (ImageView) itemView.findViewById(R.id.ImageView02);
			  ImageView imageBookmark = (ImageView) itemView.findViewById(R.id.ImageView03); 
			  ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			  progressBar.setVisibility(View.GONE);
			  ((View)imageBookmark.getParent()).setVisibility(View.GONE);
			  ((View)imageMore.getParent()).setVisibility(View.VISIBLE);
			  ((View)imageMore.getParent()).setTag(info);
			  ((View)imageMore.getParent()).setOnClickListener(mOnLastPlayMoreClick);
			  imageMore.setOnClickListener(mOnLastPlayMoreClick);
			  text.setTextColor(0xff333333);
			  // When utility.DEBUG_MODE is below 2, the row adds mStrType and mnLastAudioTime on a
			  // second line.
			  if(utility.DEBUG_MODE < 2) text.setText(info.mStrTitle+"\r\n"+info.mStrType+"  "+info.mnLastAudioTime);
			  else  text.setText(info.mStrTitle);
			  if((position&1) != 0){
					itemView.setBackgroundColor(0x20808080);
				}
			return itemView;
		} 
	}
	/**
	 * Adapter for favourites. Like UnfinishAdapter, getCount re-queries storage whenever the list
	 * is null or empty.
	 */
	class MyFavAdapter extends BaseAdapter{
		@Override
		public int getCount() { 
			if(mlstMyFav == null || mlstMyFav.size() <= 0){
				mlstMyFav = DownloadData.Instance().getFavList(m_context,false);
			}
			return mlstMyFav != null ? mlstMyFav.size():0;	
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
		public View getView(int position, View convertView, ViewGroup parent) {
			  TitleInfo info = mlstMyFav.get(position);
			  LayoutInflater inflater = m_context.getLayoutInflater();
			  View itemView =  inflater.inflate(R.layout.listitem2,null);
			  TextView text = (TextView) itemView.findViewById(R.id.TextView01);
			  TextView verInfoText = (TextView) itemView.findViewById(R.id.verinfo);
			  ImageView imageMore = (ImageView) itemView.findViewById(R.id.ImageView02);
			  ImageView imageBookmark = (ImageView) itemView.findViewById(R.id.ImageView03);
			  ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			  ((View)imageBookmark.getParent()).setTag(info);
			  ((View)imageMore.getParent()).setTag(info);
			  ((View)imageMore.getParent()).setOnClickListener(mOnFavMoreClick); 
			  imageMore.setOnClickListener(mOnFavMoreClick);   
			  progressBar.setVisibility(View.GONE);
			  if(text != null)text.setTextColor(0xff333333);
			  if(info != null && info.mnTotalSize != 0){
				  int nPer = (int) ((long) info.mnFinishSize*100/info.mnTotalSize);
				  text.setText(info.mStrTitle+" "+nPer+"%");
				  progressBar.setVisibility(View.VISIBLE);
				  progressBar.setMax(100);
				  progressBar.setProgress(nPer);
			  }
			  text.setText(info.mStrTitle);
			  if((position&1) != 0){
					itemView.setBackgroundColor(0x20808080);
				}
			return itemView;
		} 
	}
	/**
	 * Created lazily by the directory branch of the main menu or by localFileAdapter. It keeps its
	 * state between openings, but reset() returns it to the root each time.
	 */
	FileDir mFileDir = null;
	/**
	 * State for the directory browser. mCurFiles holds the filtered listing of mCurDirFile, with
	 * directories first. The root is the sd card directory, unless that path starts with "/mnt",
	 * in which case the root becomes "/mnt" itself, e.g. "/mnt/sdcard" gives root "/mnt".
	 */
	class FileDir{
		String mstrCurDir = "/mnt";
		String mstrRootDir = "/mnt";
		public File[] mCurFiles = null;
		public File mCurDirFile = null;
		FileDir(){
			mstrCurDir = config.getSdcardDir();
			mstrRootDir = config.getSdcardDir();
			if(mstrCurDir != null && mstrCurDir.indexOf("/mnt") == 0 ){
				mstrCurDir = "/mnt";
				mstrRootDir = "/mnt";
			}
			if(mstrCurDir != null){
				mCurDirFile = new File(mstrCurDir);
				ReflashFiles();
			}
		}
		void reset(){
			mstrCurDir = mstrRootDir;
			if(mstrCurDir != null){
				mCurDirFile = new File(mstrCurDir);
				ReflashFiles();
			}
			
		}
		/**
		 * Rejects null and the root path. It switches only to a readable directory, which it then
		 * lists.
		 */
		boolean setCurDir(String strName){
			utility.Log("", "FileDir setCurDir "+strName);
			if(strName == null ||strName.equals(mstrRootDir)) return false;
			java.io.File file = new java.io.File(strName);
			if(file != null && file.canRead() && file.isDirectory()){
				mstrCurDir = strName;
				mCurDirFile = file;
				ReflashFiles();
				return false;
			}
			return false;
		}
		int getFileSize(){
			return mCurFiles == null?0:mCurFiles.length;
		}
		/**
		 * Moves up one level unless already at the root. The result is true only when the parent
		 * lists at least one visible entry.
		 */
		boolean rettoparent(){
			utility.Log("", "FileDir rettoparent ");
			if(mCurDirFile != null && mstrRootDir != null && !mCurDirFile.getAbsolutePath().equals(mstrRootDir)){
				mstrCurDir = mCurDirFile.getParent();
				mCurDirFile = new File(mstrCurDir);
				if(ReflashFiles()) return true;
			}
			return false;
		}
		/**
		 * Returns null for an index past the end of the listing or when nothing is listed.
		 */
		File getFile(int nItemID){
			return (mCurFiles != null && mCurFiles.length > nItemID ) ? mCurFiles[nItemID] : null;
		}
		/**
		 * Lists the current directory, hiding names that start with "." and keeping only
		 * directories and names ending in ".mp3", so text files never appear in browser mode. When
		 * the directory is empty or cannot be read it returns false and leaves mCurFiles null, so
		 * getFileSize gives 0.
		 */
		boolean ReflashFiles(){
			mCurFiles = null;
			if(mCurDirFile != null){
				java.io.File[] files = mCurDirFile.listFiles(new FileFilter(){

					@Override
					public boolean accept(File pathname) {
						
						if(pathname != null && pathname.getName() != null){
							utility.Log("","FileDir accept "+pathname.getName());
							if(pathname.getName().indexOf(".") == 0) return false;
							if(pathname.getName().endsWith(".mp3")) return true;
							if(pathname.isDirectory()) return true;
						}
						return false;
					}
					
				});
				if(files == null || files.length == 0) return false;
				mCurFiles = new File[files.length];			
				if(mCurFiles != null){
					// Two passes keep the listFiles order within each group, e.g. [a.mp3, music,
					// b.mp3, podcasts] becomes [music, podcasts, a.mp3, b.mp3].
					int nDirSize = 0;
					// directories first, then files
					for(int i=0;i<files.length;i++){
						if(files[i].isDirectory()) mCurFiles[nDirSize++] = files[i];
					}
					for(int i=0;i<files.length;i++){
						if(!files[i].isDirectory()) mCurFiles[nDirSize++] = files[i];
					}
					return true;
				}
			}
			return false;
		}
	} 
	
	/**
	 * Adapter for mListLocalFile. In directory mode the count is the listing size plus 1 for the
	 * back row; in flat mode it is the mLocalFiles size.
	 */
	class localFileAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if(mbIsOpenDir){
				if(mFileDir != null) return mFileDir.getFileSize()+1;				
			}else{
				return mLocalFiles == null?0:mLocalFiles.size();
			}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			  LayoutInflater inflater = m_context.getLayoutInflater();
			  View itemView =  inflater.inflate(R.layout.listitem2,null);
			  TextView text = (TextView) itemView.findViewById(R.id.TextView01);
			  TextView verInfoText = (TextView) itemView.findViewById(R.id.verinfo);
			  ImageView image = (ImageView) itemView.findViewById(R.id.ImageView01);
			  ImageView imageMore = (ImageView) itemView.findViewById(R.id.ImageView02);
			  ImageView imageBookmark = (ImageView) itemView.findViewById(R.id.ImageView03); 
			  ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			  progressBar.setVisibility(View.GONE);
			  ((View)imageBookmark.getParent()).setVisibility(View.GONE);
			  if(text != null)text.setTextColor(0xff333333);
			  String strName = "";
			  java.io.File file = null;
			  if(mbIsOpenDir){
				  // first row goes back to the parent directory
				  if(position == 0){
					  ((View)imageMore.getParent()).setVisibility(View.INVISIBLE);
					  text.setText("返回上级目录...");
					  if(image != null) image.setImageResource(R.drawable.to_black);
					  return itemView;
				  }
				  // Shifts past the back row so the position indexes mCurFiles, matching the click
				  // handler's position-1.
				  --position;
				  if(mFileDir == null) mFileDir = new FileDir();
				  if(mFileDir == null) return null;
				  file = mFileDir.getFile(position);
				  if(file == null) return null;
				  strName = file.getAbsolutePath();
			  }else{
				  strName = mLocalFiles.get(position);
			  }
			  // Directory rows get a folder icon and no more control, so only file rows can open
			  // the menu.
			  if(mbIsOpenDir && file != null && file.isDirectory()){
				  ((View)imageMore.getParent()).setVisibility(View.INVISIBLE);
				  if(image != null) image.setImageResource(R.drawable.folder);
			  }else{
				  ((View)imageMore.getParent()).setVisibility(View.VISIBLE);
				  // A txt or mp3 file is looked up in DownloadData by province, "local" and path,
				  // and is inserted if missing, with mnIsFinish 5 for txt and 6 for mp3. Simply
				  // drawing the row therefore stores the record. Other file types get no tag and
				  // no more listener.
				  TitleInfo info = null;
				  if(strName.contains(".txt")){
					  if(image != null) image.setImageResource(R.drawable.txt);
					  info = DownloadData.Instance().getTitleInfo(null,"txt","local",strName);
					  if(info == null){
						  info = new TitleInfo();
						  info.mStrProvince = "txt";
						  info.mStrCity = "local";
						  info.mStrTitle = strName;
						  info.mStrLocalUrl = strName;
						  info.mStrUrl = "";
						  info.mnIsFinish = 5;
						  DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					  }
				  } 
				  else if(strName.contains(".mp3")){
					  if(image != null) image.setImageResource(R.drawable.mp3);
					  info = DownloadData.Instance().getTitleInfo(null,"mp3","local",strName);
					  if(info == null){
						  info = new TitleInfo();
						  info.mStrProvince = "mp3";
						  info.mStrCity = "local";
						  info.mStrTitle = strName;
						  info.mStrLocalUrl = strName;
						  info.mStrUrl = "";
						  info.mnIsFinish = 6;;
						  DownloadData.Instance().UpdateOrInsert(m_context, info,false);
						  utility.Log("", "save local mp3");
					  }
				  }
				  if(info != null){
					  ((View)imageMore.getParent()).setTag(info);
					  ((View)imageMore.getParent()).setOnClickListener(mFileClickListener);
					  imageMore.setOnClickListener(mFileClickListener);
				  }
			  }
			  // Directory mode shows only the last path segment, e.g. "/mnt/sdcard/a.mp3" shows
			  // "a.mp3"; flat mode shows the full path.
			  if(mbIsOpenDir){
				  String strN = strName;
				  if(strName.lastIndexOf("/") > 0) strN = strName.substring(strName.lastIndexOf("/")+1) ;
				  text.setText(strN);
			  }
			  else text.setText(strName);
			  if((position&1) != 0){
					itemView.setBackgroundColor(0x20808080);
				}
			return itemView;
		} 
	}
}
