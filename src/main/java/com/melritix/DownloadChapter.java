/*
 * Lists a book's chapters in blocks of 200 and queues a text download for the block that is
 * tapped. Its input is the static sInfo, which must be set before the activity starts; if it or
 * its mStrLocalUrl is null, the activity finishes at once. mStrLocalUrl is parsed into mCurTitle,
 * whose chapter_count sets both the number of rows and each row's chapter range. A click clones
 * sInfo, fills in a range URL and title, stores the result through DownloadData and then calls
 * HttpDownloader.
 */
package com.melritix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.EsouParser;
import com.base.EsuoTitle;
import com.base.HttpDownloader;
import com.mobclick.android.MobclickAgent;
import com.ts.cjjz.R;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.utility;
import com.ui.ChapterReadView;

public class DownloadChapter extends Activity{
	/**
	 * This is read in onCreate and again on every click, so replacing it while the screen is open
	 * changes what later clicks clone.
	 */
	public static TitleInfo sInfo = null;
	EsuoTitle mCurTitle = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(sInfo == null || sInfo.mStrLocalUrl == null){
			finish();
			return;
		}
		mCurTitle = ChapterReadView.Str2EsInfo(sInfo.mStrLocalUrl);
		this.setContentView(R.layout.downloadchapter);
		mContentView = (ViewGroup)findViewById(R.id.content);
		mDownLoadList = (ListView) findViewById(R.id.listView1);
		mBtBack = (ImageButton) findViewById(R.id.back);
		if(mBtBack != null){
			mBtBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		mDownLoadAdapter = new DownLoadAdapter();
		mDownLoadList.setAdapter(mDownLoadAdapter);
		mDownLoadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if(mCurTitle == null) return;
				// Block pos covers chapters pos*200+1 to min(pos*200+200, count): with 450
				// chapters, pos 2 gives 401–450. A block that starts past the last chapter is
				// ignored.
				if(pos * 200 + 1 > mCurTitle.chapter_count) return;
				TitleInfo info = DownloadChapter.sInfo.Clone();
				info.mStrProvince = "txtload";
				info.mStrCity = "load";
				// The title gets a range suffix such as "(401_450)", which keeps blocks of the
				// same book apart in the download list.
				info.mStrTitle = DownloadChapter.sInfo.mStrTitle + getExtenFileName(pos);
				String Strurl = EsouParser.Instance().getDownLoadTxtUrl(pos * 200 + 1,Math.min(pos * 200  + 200, mCurTitle.chapter_count), mCurTitle.nid, mCurTitle.gid);
				info.mStrUrl = Strurl;
				utility.Log("","info.mStrUrl:" + Strurl);
				// The local path is blanked before initTxtLoadFileName runs. The error and finish
				// counters are set to 0 afterwards, so the stored record has them at 0.
				info.mStrLocalUrl = "";
				DownloadData.Instance().initTxtLoadFileName(DownloadChapter.this,info,null);
				info.mnConnectError = 0;
				info.mnIsFinish = 0;
				
				info.mbIsDownLoadPlay = true;
				Toast.makeText(DownloadChapter.this, info.mStrTitle + "已添加到  本地>正在下载  列表.", Toast.LENGTH_SHORT).show();
				// The record is saved through DownloadData before HttpDownloader.ivalidate is
				// called.
				DownloadData.Instance().UpdateOrInsert(null,info,false);
				HttpDownloader.Instance().ivalidate();
				
				info.mbIsDownLoadPlay = true;
			}
		});
	}
	ViewGroup mContentView = null;
	ListView mDownLoadList = null;
	DownLoadAdapter mDownLoadAdapter = null;
	ImageButton mBtBack = null;
	// Chapters are grouped in blocks of 200 per list item
	public String getExtenFileName(int pos){
		// Returns "notfound" when there is no parsed title or when the block starts past the last
		// chapter; otherwise it uses the same range arithmetic as the click handler.
		String strRet = "notfound";
		if(mCurTitle == null) return strRet;
		if(pos * 200 + 1 > mCurTitle.chapter_count) return strRet;
		return "(" + (pos * 200 + 1) +"_" + Math.min(pos * 200  + 200, mCurTitle.chapter_count) + ")";
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);		
	}
	
	class DownLoadAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if(mCurTitle == null ||mCurTitle.chapter_count < 1) 
				return 0;
			// Ceiling division by 200: 450 chapters give (449/200)+1 = 3 rows, 400 give 2, and 1
			// gives 1.
			return (((mCurTitle.chapter_count - 1)/200) + 1);
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View child = getLayoutInflater().inflate(R.layout.listitem2, null);
	        TextView text2 = (TextView)child.findViewById(R.id.TextView01);
	        TextView text3 = (TextView)child.findViewById(R.id.verinfo);
	        ImageView image2 = (ImageView)child.findViewById(R.id.ImageView02);
	        ImageView image3 = (ImageView)child.findViewById(R.id.ImageView03);
	        ProgressBar progressBar = (ProgressBar)child.findViewById(R.id.progressBar);
	        progressBar.setVisibility(View.GONE);
	        ((View)image3.getParent()).setVisibility(View.INVISIBLE);
	        ((View)image2.getParent()).setVisibility(View.INVISIBLE);
	        text2.setTextColor(0xFF003399);
	        text2.setText("下载" + (pos * 200 + 1) +" 至  " + Math.min(pos * 200  + 200, mCurTitle.chapter_count) + "章节");
	        // Odd rows get a translucent grey background for striping. Because each row is freshly
	        // inflated, even rows never keep a stale background.
	        if((pos & 0x01) != 0){
	        	child.setBackgroundColor(0x20808080);
	        }
			return child;
		}
	}
}
