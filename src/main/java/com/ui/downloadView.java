/*
 * A download-manager screen built from three stacked lists: a fixed two-row top menu, a list of
 * unfinished downloads and a list of finished ones, with only one shown at a time. Tapping a top
 * row fills mlstUnfinish or mlstfinish from DownloadData and swaps the visible list, and back()
 * swaps it back. The more-button on each row opens the activity's shared MenuDialog through
 * TogleMenu. The dialog then calls mMenuListener, which changes the TitleInfo status fields, saves
 * them with DownloadData.UpdateOrInsert and calls HttpDownloader.ivalidate(). The adapters read
 * the two list fields directly, so those fields must be reloaded before notifyDataSetChanged is
 * called.
 */
package com.ui;

import android.content.Context;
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

import com.base.HttpDownloader;
import com.ts.cjjz.R;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;

import java.io.File;
import java.util.List;

public class downloadView extends RelativeLayout{
	/**
	 * Cast from the constructor's Context, so this view can only be built inside a mainActivity;
	 * the activity supplies the menu dialog, the inflater and playback.
	 */
	mainActivity m_context	= null;
	ListView 	 mListView1	= null;
	ListView 	 mListFinish= null;
	ListView     mListUnfinish= null;
	/**
	 * Shared by the item listeners, OnDownLoadFinish and the adapters; each reload replaces the
	 * list object rather than editing it.
	 */
	List<TitleInfo> mlstUnfinish = null;
	List<TitleInfo> mlstfinish	   = null;
	UnfinishAdapter mUnfinishAdapter = null;
	finishAdapter   mfinishAdapter = null;
	MainAdapter   mMainAdapter   = null;
	MenuDialog    mMenuDialog 	 = null;
	/**
	 * Opens the unfinished-item menu. getView sets the tag on the image's parent, not on the
	 * image, so a click on the image itself finds a null tag and falls back to the parent's tag.
	 */
	OnClickListener mOnMoreClick = new OnClickListener()
	{		 
		public void onClick(View v1 ){
			TitleInfo entry = (TitleInfo)v1.getTag();
			if(entry == null)
				 entry = (TitleInfo)((View)v1.getParent()).getTag();

			// The y argument of 0 is not used here, because TogleMenu takes y from the clicked
			// view's screen position whenever the view is non-null.
			TogleMenu(v1,50,0,entry ,MenuDialog.MENU_UNFINISH);
			 
		}
	};
		OnClickListener mOnFinishMoreClick = new OnClickListener()
		{		 
			public void onClick(View v1 ){
				TitleInfo entry = (TitleInfo)v1.getTag();
	

				if(entry == null)
					entry = (TitleInfo)((View)v1.getParent()).getTag();
				
	 
				TogleMenu(v1,50,0,entry ,MenuDialog.MENU_FINISH);
			}
	};
	
	/**
	 * Returns -1 when no entry is given and 0 otherwise, including for message ids not handled
	 * below. Each case that changes state follows the same order: set the fields, save through
	 * UpdateOrInsert, then call ivalidate().
	 */
	MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener(){
		public int OnMessage(int msgId,TitleInfo entry){
			int	   ret = 0;
			
			if(entry == null){
				ret = -1;
			}else{
				switch(msgId){
				case MenuDialog.MENU_DOWNLOADPLAY: // download and play
				case MenuDialog.MENU_REDOWNLOAD:
				case MenuDialog.MENU_DOWNLOAD:{ // continue download
			 		// The three download cases fall through to this shared block, which clears the
			 		// error and finish codes before the entry is saved again. Only
			 		// MENU_DOWNLOADPLAY also marks the entry as download-play and starts playback
			 		// at once.
			 		entry.mnConnectError = 0;
					entry.mnIsFinish = 0;
					Toast.makeText(m_context, entry.mStrTitle+"继续下载", Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context,entry, false);
					HttpDownloader.Instance().ivalidate();
					if(msgId == MenuDialog.MENU_DOWNLOADPLAY){
						entry.mbIsDownLoadPlay = true;
						m_context.PlayData(entry,true,false);
					}
				}	break;
				// Plays the entry without changing or saving any of its fields and without calling
				// ivalidate().
				case MenuDialog.MENU_PLAY:{ // play local file
					m_context.PlayData(entry,true,false);
				}break;
				case MenuDialog.MENU_REMOVE:{ // delete download task
					entry.mnIsFinish = 3;
					Toast.makeText(m_context, entry.mStrTitle+"删除下载任务", Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context,entry, false);
					HttpDownloader.Instance().ivalidate();
				}	break;
				case MenuDialog.MENU_PAUSE:{ // pause download
					entry.mnConnectError = 2;
					entry.mnIsFinish = 0;		
					Toast.makeText(m_context, entry.mStrTitle+"暂停下载", Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context,entry, false);
					HttpDownloader.Instance().ivalidate();
				
				}	break;
				// Resets both sizes to 0 and saves with the third argument true, unlike the other
				// cases. The toast appears only when File.delete() returns true, but the entry is
				// updated and saved whether or not the file was deleted.
				case MenuDialog.MENU_DELETEFILE:{ // delete finished file and reset the entry
					entry.mnConnectError = 0;
					entry.mnIsFinish = 4;
					entry.mnFinishSize = 0;
					entry.mnTotalSize  = 0;
					File file = new File(entry.mStrLocalUrl);
					if(file != null && file.delete()){
					  Toast.makeText(m_context, "删除文件 "+entry.mStrLocalUrl, Toast.LENGTH_SHORT).show();
					 }
					DownloadData.Instance().UpdateOrInsert(m_context,entry, true);
					HttpDownloader.Instance().ivalidate();
				}	break;
				}
			}
			return ret;
		}
	};
	/**
	 * Both constructors cast the context and build the whole view tree at once, so a context that
	 * is not a mainActivity throws ClassCastException here.
	 */
	public downloadView(Context context) {
		super(context);
		m_context = (mainActivity)context;
		setView();
	}

	public downloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = (mainActivity)context;
		setView();
	}
	/**
	 * Reloads and redraws only the detail list that is currently visible. When the top menu is
	 * showing, nothing is reloaded until a top row is tapped, which reloads anyway. The return
	 * value is always 0.
	 */
	public int OnDownLoadFinish(TitleInfo entry){
		if( mListUnfinish != null &&  mListUnfinish.getVisibility() == View.VISIBLE){
			mlstUnfinish	= DownloadData.Instance().getUnfinish(m_context,true);
			mUnfinishAdapter.notifyDataSetChanged();
		}else if(  mListFinish != null && mListFinish.getVisibility() == View.VISIBLE ){
			mlstfinish		= DownloadData.Instance().getfinish(m_context);
			mfinishAdapter.notifyDataSetChanged();
		}
		return 0;
	}
	
	/**
	 * Returns true when a detail list was visible and the top menu has been restored, and false
	 * when the top menu is already showing, so the caller can handle the back press itself. It
	 * needs setView to have run first, because it reads the list fields without null checks.
	 */
	public boolean back(){
		boolean	ret = true;
		if(mListFinish.getVisibility() == View.VISIBLE){
			mListFinish.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
		}else if(  mListUnfinish.getVisibility() == View.VISIBLE ){
			mListUnfinish.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
		}else{
			ret = false;
		}
		return ret;
	}
	
	void   setView(){
		
		// Takes the dialog from the activity before inflating, so mainActivity.mMenuDialog must
		// already exist when this view is constructed.
		mMenuDialog = m_context.mMenuDialog;
		LayoutInflater.from(m_context).inflate(R.layout.download, this);
		
		mListView1		  = (ListView)findViewById(R.id.listView1);
		mListUnfinish     = (ListView)findViewById(R.id.listView2);
		mListFinish	      = (ListView)findViewById(R.id.listView3);
		 
		findViewById(R.id.button1).setOnClickListener(
				new OnClickListener(){
					public void onClick(View v1 ){
						HttpDownloader.Instance().StartDownLoad(null);
					}
				});
		findViewById(R.id.button1).setVisibility(View.GONE);
		
		mMainAdapter	  = new MainAdapter();
		mListView1.setAdapter(mMainAdapter);
		mListView1.setOnItemClickListener(
		new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
				// Row 0 is the "正在下载" (downloading) row and opens the unfinished list; every other
				// row opens the finished list. In each branch the list is reloaded before
				// notifyDataSetChanged, so the adapter counts the new contents.
				if(position == 0){
					mlstUnfinish	= DownloadData.Instance().getUnfinish(m_context,true);
					mListUnfinish.setVisibility(View.VISIBLE);
					mListFinish.setVisibility(View.GONE);
					mListView1.setVisibility(View.GONE);
					mUnfinishAdapter.notifyDataSetChanged();
			 	}else{
					mListFinish.setVisibility(View.VISIBLE);
					mlstfinish		=  DownloadData.Instance().getfinish(m_context);
					mListView1.setVisibility(View.GONE);
					mListUnfinish.setVisibility(View.GONE);
					mfinishAdapter.notifyDataSetChanged();
			}
			}
		});
		 
		// Initial load, so both adapters have data before the first layout pass.
		mlstUnfinish	= DownloadData.Instance().getUnfinish(m_context,true);
		mlstfinish		= DownloadData.Instance().getfinish(m_context); 
 		  
		mfinishAdapter = new finishAdapter();	
		mListFinish.setAdapter(mfinishAdapter);

		mUnfinishAdapter  = new UnfinishAdapter();
		mListUnfinish.setAdapter(mUnfinishAdapter);
		mListUnfinish.setOnItemClickListener(
		new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
				
				if(mlstUnfinish.size() >= position){
					// Tapping an unfinished row passes its TitleInfo to StartDownLoad, while the
					// hidden button passes null.
					TitleInfo entry = mlstUnfinish.get(position);
					HttpDownloader.Instance().StartDownLoad(entry);
 			 	}
		}
		});
	
		// Both detail lists start hidden so that only the top menu shows; back() relies on this
		// starting state.
		mListFinish.setVisibility(View.GONE);
		mListUnfinish.setVisibility(View.GONE);
		 
	}
	/**
	 * With a view, x is used as given and y becomes the view's top on screen plus 25, so the menu
	 * opens just below the row. For example, a row at screen y 300 gives a menu at y 325. Without
	 * a view, x and y are used as given. itens selects the menu item set, such as MENU_UNFINISH or
	 * MENU_FINISH.
	 */
	public void TogleMenu(View v,int x,int y,TitleInfo entry,int[] itens){
		 if(v != null){
			 mMenuDialog.setListener(mMenuListener, entry);
			 int location[] = new int[2];
			 v.getLocationOnScreen(location);
			 mMenuDialog.setPosition(x, location[1]+25,itens);
		 	 mMenuDialog.show();	
	    }else {
			mMenuDialog.setListener(mMenuListener, entry);
			mMenuDialog.setPosition(x, y,itens);
			mMenuDialog.show();
		}

	}
	/**
	 * Always reports two rows and inflates a new row view on every call instead of reusing
	 * convertView.
	 */
	class MainAdapter extends BaseAdapter {
		public int	getCount() {
			 
			return 2;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			 
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			 
			View view = m_context.getLayoutInflater().inflate(R.layout.listitem3, null);			 
		 	TextView name = (TextView)view.findViewById(R.id.TextView01);			 
			TextView verinfo   = (TextView)view.findViewById(R.id.verinfo);
			ImageView  imageMore = (ImageView)view.findViewById(R.id.ImageView01);
			ImageView  imageBookmark = (ImageView)view.findViewById(R.id.ImageView02);
			ProgressBar progressbar= (ProgressBar)view.findViewById(R.id.progressBar);
			progressbar.setVisibility(View.GONE);
			name.setText(position == 0?"正在下载":"下载完成");
			// Shades odd rows with a translucent grey (alpha 0x20), so row 1 is shaded and row 0
			// is not.
			if((position&1)!=0){
				view.setBackgroundColor(0x20808080);
			}
			return view;
		}
	}
	
	class UnfinishAdapter extends BaseAdapter {
 
		/**
		 * Reloads from DownloadData whenever the list is null or empty, so an empty list triggers
		 * a new query each time the ListView asks for the count.
		 */
		public int	getCount() {
			if(mlstUnfinish == null || mlstUnfinish.size()<=0){			
				mlstUnfinish	= DownloadData.Instance().getUnfinish(m_context,true);
			}
			return mlstUnfinish==null?0:mlstUnfinish.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			 
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			TitleInfo entry = mlstUnfinish.get(position); 
			 
			View view = m_context.getLayoutInflater().inflate(R.layout.listitem2, null);			 
		 	TextView name = (TextView)view.findViewById(R.id.TextView01);			 
			TextView verinfo   = (TextView)view.findViewById(R.id.verinfo);
			ImageView  imageMore = (ImageView)view.findViewById(R.id.ImageView02);
			ImageView  imageBookmark = (ImageView)view.findViewById(R.id.ImageView03);
			ProgressBar progressbar= (ProgressBar)view.findViewById(R.id.progressBar);
			((View)imageBookmark.getParent()).setTag(entry);
			((View)imageMore.getParent()).setTag(entry);
			((View)imageMore.getParent()).setOnClickListener(mOnMoreClick);
			// The image and its parent share one listener, but only the parent carries the tag,
			// which is why mOnMoreClick falls back to getParent().getTag().
			imageMore.setOnClickListener(mOnMoreClick);
			progressbar.setVisibility(View.GONE);
			// With no entry or a total size of 0, the progress bar stays hidden.
			if(entry == null || entry.mnTotalSize==0){
				
			}else{

				// Integer percentage: finished*100/total truncates, e.g. 512*100/2048 = 25. A zero
				// total is skipped by the check above, so there is no division by zero here; the
				// product is taken as a long, so sizes past 21 MB do not overflow it.
				int nPer = (int) ((long) entry.mnFinishSize*100/entry.mnTotalSize);
				
				name.setText(entry.mStrTitle+" "+nPer+"%");
			 	progressbar.setVisibility(View.VISIBLE);
			 	progressbar.setMax(100);
			 	progressbar.setProgress(nPer);			
			}
			name.setText(entry.mStrTitle);
			
			if((position&1)!=0){
				view.setBackgroundColor(0x20808080);
			}
			return view;
		}
	}
	class finishAdapter extends BaseAdapter {
 
		
		public int	getCount() {
			
			// Unlike UnfinishAdapter, this count never reloads the list; it relies on the callers
			// to reload mlstfinish.
			return mlstfinish == null?0:mlstfinish.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			 
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			TitleInfo entry = mlstfinish.get(position); 

			View view = m_context.getLayoutInflater().inflate(R.layout.listitem2, null);	
		 	TextView name = (TextView)view.findViewById(R.id.TextView01);			 
			TextView verinfo   = (TextView)view.findViewById(R.id.verinfo);
			ImageView  imageMore = (ImageView)view.findViewById(R.id.ImageView02);
			ImageView  imageBookmark = (ImageView)view.findViewById(R.id.ImageView03);
			ProgressBar progressbar= (ProgressBar)view.findViewById(R.id.progressBar);
			progressbar.setVisibility(View.GONE);
			((View)imageBookmark.getParent()).setVisibility(View.GONE);
			((View)imageMore.getParent()).setVisibility(View.VISIBLE);
			((View)imageMore.getParent()).setTag(entry);
			((View)imageMore.getParent()).setOnClickListener(mOnFinishMoreClick);
			// Finished rows hide the bookmark container, tag only the image's parent and use
			// mOnFinishMoreClick, so their menu offers the MENU_FINISH items.
			imageMore.setOnClickListener(mOnFinishMoreClick);

			name.setText(entry.mStrTitle);
			if((position&1)!=0){
				view.setBackgroundColor(0x20808080);
			}
			return view;
		}
	}
}
