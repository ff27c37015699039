/*
 * Shows a context menu or a single-slider settings panel as a translucent dialog. setPosition
 * picks the mode: it either lays out a list of menu actions at a screen point or centres a list of
 * voices or a slider. The list adapter and click handler both read mMenuType and mCurMenuItems, so
 * setPosition must run before the dialog is shown. List taps go to the MenuListener set by
 * setListener. Slider releases write straight to the text-to-speech engine or the sleep-timer
 * preference.
 */
package com.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldavo.TTSEngine;
import com.ts.cjjz.R;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.melritix.ChapterReaderActivity;

public class MenuDialog extends Dialog {
	/**
	 * Action IDs run 0 to 13 and are used directly as indexes into mMenuIcons and mStrMenuTitleS,
	 * so a new ID needs an entry at the same position in both arrays.
	 */
	public final static int	MENU_ADDTOFAV = 0;
	public final static int	MENU_ADDTOLIST = 1;
	public final static int	MENU_DELETE = 2;
	public final static int	MENU_DOWNLOAD = 3;
	public final static int	MENU_PAUSE = 4;
	public final static int	MENU_PLAY = 5;
	public final static int	MENU_REMOVE = 6;
	public final static int	MENU_REMOVEFAV = 7;
	public final static int	MENU_REMOVELIST = 8;
	public final static int	MENU_SETING = 9;
	public final static int	MENU_DELETEFILE = 10;
	public final static int	MENU_CLEARDB = 11;
	public final static int	MENU_DOWNLOADPLAY = 12;
	public final static int	MENU_REDOWNLOAD = 13;
	
	
	public static int MENUTYPE_NORMAL =0;
	public static int MENUTYPE_SOUNDMAN =1;
	public static int MENUTYPE_SOUNDSPEED =2;
	public static int MENUTYPE_STOPTIME =3;
	public static int MENUTYPE_SHORTSPLIT =4;
	public static int MENUTYPE_LONGSPLIT =5;
	
	
	/**
	 * Preset action lists for callers to pass to setPosition; list position N shows the action at
	 * index N.
	 */
	public static final  int MENU_LOCALFILE[] = {MENU_ADDTOFAV,MENU_PLAY,MENU_DELETEFILE};
	public static final  int NETBOOK_READER[] ={MENU_ADDTOFAV,MENU_DOWNLOAD};
	public static final  int NETBOOK_SEARCH[] = {MENU_ADDTOFAV,MENU_DOWNLOAD};
	public static final  int MENU_NETBOOK[] = {MENU_ADDTOFAV,MENU_DOWNLOAD,MENU_PLAY,MENU_DOWNLOADPLAY,MENU_CLEARDB};
	public static final  int MENU_UNFINISH[] = {MENU_ADDTOFAV,MENU_REDOWNLOAD,MENU_PLAY,MENU_PAUSE,MENU_REMOVE,MENU_DOWNLOADPLAY};
	public static final int MENU_FINISH[] = {MENU_ADDTOFAV,MENU_REMOVE,MENU_PLAY,MENU_DELETEFILE};
	public static final int MENU_FAV[] = {MENU_REMOVEFAV,MENU_DOWNLOAD,MENU_PLAY};
	public static final int MENU_LASTPLAY[] = {MENU_ADDTOFAV,MENU_DOWNLOAD,MENU_PLAY,MENU_DELETEFILE,MENU_DOWNLOADPLAY};
	
	
	/**
	 * Row icons indexed by action ID; the order must match the MENU_ constants.
	 */
	static final int mMenuIcons[] ={
		R.drawable.ic_context_menu_addtofavorite,
		R.drawable.ic_context_menu_addtoplaylist,
		R.drawable.ic_context_menu_delete,
		R.drawable.ic_context_menu_download,
		R.drawable.ic_context_menu_pause,
		R.drawable.ic_context_menu_play,
		R.drawable.ic_context_menu_remove,
		R.drawable.ic_context_menu_removefofavorite,
		R.drawable.ic_context_menu_removefoplaylist,
		R.drawable.ic_menu_setting,
		R.drawable.ic_context_menu_delete,
		R.drawable.ic_context_menu_delete,
		R.drawable.ic_context_menu_download,
		R.drawable.ic_context_menu_download
		
	};
	/**
	 * Row labels indexed by action ID, in the same order as mMenuIcons.
	 */
	static final String mStrMenuTitleS[]={
		"添加到书签",
		"添加到播放列表",
		"删除",
		"下载",
		"暂停",
		"播放",
		"删除",
		"从书签中删除",
		"从列表中删除",
		"设置",	
		"删除文件",
		"清除DB",
		"边载边听",
		"继续下载"
	};
	
	/**
	 * Voice labels for MENUTYPE_SOUNDMAN; selectSoundMan matches these exact strings, so edits
	 * must be made in both places.
	 */
	static final String mStrMenuTitleSound[]={
		"小峰(男声)",
		"许久(男声)",
		"晓燕(女声)",
		"许多(男声)",
		"晓萍（女声)",
		"许宝宝(童声)"
		
	};

	View	m_contentView = null;
	Activity	mActivity = null;
	TextView	mDlgTitle = null;
	String	mProvince = "";
	String	mCity = "";
	String	mTitle = "";
	MenuAdapter	menuAdapter = null;
	ListView	mListView;
	ViewGroup	mMenuRoot = null;
	/**
	 * Count used only as a floor for the menu height estimate in setPosition: (2+1)*50 = 150
	 * pixels.
	 */
	int 		mMunuCount = 2;
	/**
	 * Default action list, replaced by the menuItems argument whenever setPosition runs in a list
	 * mode.
	 */
	int[]		mCurMenuItems = {
			MENU_ADDTOFAV,
			MENU_ADDTOLIST,
			MENU_DELETE ,
			MENU_DOWNLOAD ,
			MENU_PAUSE,
			MENU_PLAY ,
			MENU_REMOVE,
			MENU_REMOVEFAV ,
			MENU_REMOVELIST ,
			MENU_SETING ,
	};
	TextView	mDlgText = null;
	TextView  mSeekbarLeft = null;
	TextView  mSeekbarRight = null;
	ViewGroup			mDlgControlBar = null;
	SeekBar 		mSeekBar = null;
	MenuListener		mMenuListener = null;
	TitleInfo	mCurInfo = null;
	/**
	 * Start of the sleep timer in epoch milliseconds; 0 means no timer has been started.
	 */
	static long sBegingTime=0;

	/**
	 * Reports whether the sleep timer has run out. It is false when auto-stop is off or no start
	 * time is recorded. Otherwise it compares elapsed time with the saved "stopmin" minutes
	 * (default 60); for example, 30 minutes allows 1,800,000 ms.
	 */
	public static boolean NeedAutoStop(){
		boolean bAutoStop = config.IsAutoStop();
		utility.Log("", "NeedAutoStop "+bAutoStop+" "+sBegingTime+" "+Math.abs(System.currentTimeMillis()-sBegingTime));
		if(!bAutoStop || sBegingTime == 0){
			return false;
		}
		
		int nMin = utility.Instance().getIntPreferencesValue(null, "stopmin",60);
		if(Math.abs(System.currentTimeMillis()-sBegingTime)>nMin*60*1000){
			return true;
		}
		
		return false;
	}
	
	int			mMenuType = MENUTYPE_NORMAL;
	
	/**
	 * The context is cast to Activity, so any other Context fails here. The layout must contain
	 * every view ID looked up below.
	 */
	public MenuDialog(Context context, int layoutID) {
		super(context,R.style.Theme_MenuDialog);

		mActivity = (Activity)context;
		m_contentView = getLayoutInflater().inflate(layoutID, null);
		setContentView(m_contentView);
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.alpha = 0.9f; 
		getWindow().setAttributes(lp);
		
		
		
		
		// A tap on the content area outside the list closes the dialog.
		m_contentView.setClickable(true);
		m_contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mDlgTitle = (TextView)m_contentView.findViewById(R.id.dialog_menu_title);
		
		mListView = (ListView)m_contentView.findViewById(R.id.menu_dialog_list);
		
		mMenuRoot = (ViewGroup)m_contentView.findViewById(R.id.menu_root);
		
		mDlgText = (TextView)m_contentView.findViewById(R.id.dlgText);
		mSeekbarLeft = (TextView)m_contentView.findViewById(R.id.lefttext);
		mSeekbarRight = (TextView)m_contentView.findViewById(R.id.righttext);
		
		
		mDlgControlBar = (ViewGroup)m_contentView.findViewById(R.id.contralbar);
		
		menuAdapter = new MenuAdapter();
		
		mListView.setAdapter(menuAdapter);
		
		mSeekBar = (SeekBar)mDlgControlBar.findViewById(R.id.control_seekbar);
		
		
		this.setCanceledOnTouchOutside(true);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				// In voice mode the row position is passed to the listener as the menu ID, with no
				// TitleInfo.
				if(mMenuType == MENUTYPE_SOUNDMAN){
					if(pos<mStrMenuTitleSound.length){
						selectSoundMan(mStrMenuTitleSound[pos]);
						if(mMenuListener != null){
							int n=mMenuListener.OnMessage(pos, null);
							if(n==0){
								dismiss();
							}
							
						}
						
						
						dismiss();
					}
				}else if(mCurMenuItems != null && mMenuListener != null && pos < mCurMenuItems.length){
					
					int n = mMenuListener.OnMessage(mCurMenuItems[pos],mCurInfo);
					if(n == 0){
						dismiss();
					}
				}
			}
		});
	}

	/**
	 * Acts only when the thumb is released, so dragging does not keep resetting the engine or the
	 * timer.
	 */
	SeekBar.OnSeekBarChangeListener	mChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			int  nProgress = mSeekBar.getProgress();
			if(MENUTYPE_STOPTIME == mMenuType){
				// A value of 0 is ignored. Any other value saves the minutes and restarts the
				// countdown from now.
				if(nProgress>=1){
					Toast.makeText(getContext(), "定时 " + nProgress +"分钟后关闭" , Toast.LENGTH_SHORT).show();
					utility.Instance().SaveIntPreference(null, "stopmin", nProgress);
					sBegingTime = System.currentTimeMillis();
				}
					
			}else if(mMenuType == MENUTYPE_SHORTSPLIT){
				TTSEngine.getInstance().setShortSpitTime(nProgress);
			}else if(mMenuType == MENUTYPE_LONGSPLIT){
				TTSEngine.getInstance().setLongSpitTime(nProgress);
			}else{
				// Example: progress 50 gives 50*30000/100 = 15000, minus 15000 = 0. Progress 0 or
				// 1 leaves the speed unchanged.
				if(nProgress >1){
					// map progress 0..100 to engine speed -15000..15000
					nProgress = nProgress*30000/100; 
					nProgress = nProgress-15000;
					TTSEngine.getInstance().SetSpeed(nProgress);
				}
				
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			// Only the sleep-timer text updates live while dragging.
			if(MENUTYPE_STOPTIME == mMenuType && mDlgText!=null){
				mDlgText.setText("定时 " + mSeekBar.getProgress()+"分钟后关闭");
			}
			
		}
	};
	
	
	View getContView(){
		return m_contentView;
	}
	
	/**
	 * The posted title update reads mCurInfo when it runs. When called on the UI thread, it
	 * therefore sees the info assigned below.
	 */
	public void setListener(MenuListener ListenerTemp,TitleInfo info){
		if(mDlgTitle != null){
			mDlgTitle.post(new Runnable() {
				@Override
				public void run() {
					if(mCurInfo != null && mCurInfo.mStrTitle != null){
						mDlgTitle.setText(mCurInfo.mStrTitle);
					}
					
				}
			});
		}
		
		mCurInfo = info;
		mMenuListener = ListenerTemp;
	}
	
	public void setPosition(int x , int y, int[] menuItems){
		setPosition(x,y,menuItems,MENUTYPE_NORMAL);
	}
	
	/**
	 * The screen size comes from the shared main activity by default. The hosting activity's own
	 * size is used instead when it is one of the two known activity types.
	 */
	public void setPosition(int x , int y, int[] menuItems,int type){
		mMenuType = type;
		int dlhHeight = mainActivity.s_MainActivity.getContextHeight();
		int dlgWidth = mainActivity.s_MainActivity.getContextWidth();
		if(mActivity instanceof mainActivity){
			 dlhHeight = ((mainActivity)mActivity).getContextHeight();
			 dlgWidth = ((mainActivity)mActivity).getContextWidth();
		}
		else if(mActivity instanceof ChapterReaderActivity){
			 dlhHeight = ((ChapterReaderActivity)mActivity).getContextHeight();
			 dlgWidth = ((ChapterReaderActivity)mActivity).getContextWidth();
		}
		
		// Slider modes hide the list and show the control bar and the hint text.
		if(mMenuType == MENUTYPE_SOUNDSPEED || MENUTYPE_STOPTIME == mMenuType||MENUTYPE_SHORTSPLIT==mMenuType||MENUTYPE_LONGSPLIT==mMenuType){
			mDlgControlBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mDlgText.setVisibility(View.VISIBLE);
			if(MENUTYPE_STOPTIME == mMenuType){
				mSeekbarLeft.setText("1");
				mSeekbarRight.setText("300");
				mSeekBar.setMax(300);
				// The slider starts at the saved minutes (default 60, range up to 300).
				mSeekBar.setProgress(utility.Instance().getIntPreferencesValue(null, "stopmin",60));
				mSeekBar.setOnSeekBarChangeListener(mChangeListener);
				mDlgText.setText("定时 " + mSeekBar.getProgress()+"分钟后关闭");
				mDlgTitle.setText("设置定时关闭时间");
				// Opening this panel already starts the timer, before the user releases the
				// slider.
				sBegingTime = System.currentTimeMillis();
			}else if(mMenuType==MENUTYPE_SHORTSPLIT){
				mSeekbarLeft.setText("短");
				mSeekbarRight.setText("长");
				int nSpeed = TTSEngine.getInstance().getShortSpitTime();
				mSeekBar.setMax(1500);
				mSeekBar .setProgress(nSpeed);
				mSeekBar.setOnSeekBarChangeListener(mChangeListener);
				mDlgText.setText("请滑动拖条选择逗号停顿的时间，下一句话会生效。");
				mDlgTitle.setText("设置逗号停顿时间");	
			}else if(mMenuType==MENUTYPE_LONGSPLIT){
				mSeekbarLeft.setText("短");
				mSeekbarRight.setText("长");
				int nSpeed = TTSEngine.getInstance().getLongSpitTime();
				mSeekBar.setMax(1500);
				mSeekBar.setProgress(nSpeed);
				mSeekBar.setOnSeekBarChangeListener(mChangeListener);
				mDlgText.setText("请滑动拖条选择句号停顿的时间，下一句话会生效。");
				mDlgTitle.setText("设置句号停顿时间");
			}
			else{
				mSeekbarLeft.setText("慢");
				mSeekbarRight.setText("快");
				int nSpeed = TTSEngine.getInstance().GetSpeed();
				// Reverse of the speed mapping in mChangeListener. An engine speed of 0 gives
				// (0+15000)*100/30000 = 50, and the result is clamped to 0..100.
				int speedRatio = (32768+nSpeed)*100/(65536);
				nSpeed = nSpeed+15000;
				nSpeed = nSpeed*100/30000;
				nSpeed = Math.max(0,nSpeed);
				nSpeed = Math.min(100,nSpeed);
				mSeekBar.setMax(100);
				mSeekBar .setProgress(nSpeed);
				mSeekBar.setOnSeekBarChangeListener(mChangeListener);
				mDlgText.setText("请滑动拖条选择速度，下一句话会生效。");
				mDlgTitle.setText("设置语音速度");
			}
		}
		else{
			mDlgControlBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mDlgText.setVisibility(View.GONE);
		}
		
	
		// Voice and slider modes are centred vertically with side margins of 50, or 30 when the
		// width is at most 300.
		if(mMenuType == MENUTYPE_SOUNDMAN || mMenuType==MENUTYPE_SOUNDSPEED || MENUTYPE_STOPTIME == mMenuType||MENUTYPE_SHORTSPLIT==mMenuType ||MENUTYPE_LONGSPLIT==mMenuType){
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mMenuRoot.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			lp.leftMargin = 50;
			lp.rightMargin = 50;
			
			if(dlgWidth<=300){
				lp.leftMargin = 30;
				lp.rightMargin = 30;
			}else if(dlgWidth<=240){
				lp.leftMargin = 20;
				lp.rightMargin = 20;
			}
			mMenuRoot.setLayoutParams(lp);
			if(menuAdapter!= null){
				menuAdapter.notifyDataSetChanged();
			}
			
		}
		else{
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mMenuRoot.getLayoutParams();
			// The layout params object is reused between calls, so centring from an earlier mode
			// must be cleared before the list is placed at (x, y).
			lp.addRule(RelativeLayout.CENTER_VERTICAL,0);
			mMenuRoot.setLayoutParams(lp);
			mCurMenuItems = menuItems;
			
			RelativeLayout.LayoutParams lp1 = (android.widget.RelativeLayout.LayoutParams) mMenuRoot.getLayoutParams();
			// Before the first layout the height is 0, so the 150-pixel floor is used.
			int contenHeight = mMenuRoot.getHeight();
			if(contenHeight<(mMunuCount+1)*50){
				contenHeight = (mMunuCount+1)*50;
			}
			
			lp1.topMargin = y;
			lp1.leftMargin = x;
			lp1.rightMargin = 50;
			// The menu is pulled up so it ends 60 pixels above the bottom. For example, with
			// height 800, y 700 and contenHeight 150, 700+150+60 = 910 > 800, so the top becomes
			// 590.
			if(lp1.topMargin+contenHeight+60>dlhHeight){
				lp1.topMargin = dlhHeight-contenHeight-60;
			}
			// This keeps at least 150 pixels of width, measured with the right margin of 50 before
			// the right margin is rewritten below.
			if(dlgWidth-(lp1.leftMargin+lp1.rightMargin)<150){
				lp1.leftMargin = dlgWidth-lp1.rightMargin-150;
				
			}
			
			if(dlgWidth>=400){
				lp1.rightMargin = 100;
			}else if(dlgWidth>=300){
				lp1.rightMargin = 50;
			}else{
				lp1.leftMargin = 30;
				lp1.rightMargin = 30;
			}

			// Small screens can push the margins negative in the steps above, so both are clamped
			// to 0.
			lp1.leftMargin = Math.max(0, lp1.leftMargin);
			lp1.topMargin = Math.max(0, lp1.topMargin);
			
			utility.Log("", "setPosition contenHeight:"+contenHeight+" "+m_contentView.getHeight()+" "+dlhHeight+" "+lp1.topMargin+" "+this.getWindow().getWindowManager().getDefaultDisplay().getHeight());
			mMenuRoot.setLayoutParams(lp1);
			
			if(menuAdapter!= null){
				menuAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Maps a voice label to an engine role number. Text that matches none of the labels leaves the
	 * role unchanged.
	 */
	void selectSoundMan(String strMan){
		if(strMan.contains("小峰(男声)")){
			TTSEngine.getInstance().SetRole(4);
		}else if(strMan.contains("许久(男声)")){
			TTSEngine.getInstance().SetRole(51);
		}else if(strMan.contains("晓燕(女声)")){
			TTSEngine.getInstance().SetRole(3);
		}else if(strMan.contains("许多(男声)")){
			TTSEngine.getInstance().SetRole(52);
		}else if(strMan.contains("晓萍（女声)")){
			TTSEngine.getInstance().SetRole(53);
		}else if(strMan.contains("许宝宝(童声)")){
			TTSEngine.getInstance().SetRole(55);
		}
	}
	
	/**
	 * Rows come from mStrMenuTitleSound in voice mode, and otherwise from the action IDs in
	 * mCurMenuItems.
	 */
	class MenuAdapter extends BaseAdapter{	
		@Override
		public int getCount() {
			if(MENUTYPE_SOUNDMAN == mMenuType){
				return mStrMenuTitleSound.length;
			}
			
			return (mCurMenuItems == null)?0:mCurMenuItems.length;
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
		public View getView(int pos, View convertView, ViewGroup arg2) {
			// A new row is inflated on every call; convertView is not reused.
			View view = mActivity.getLayoutInflater().inflate(R.layout.listitem, null);
			TextView text = (TextView)view.findViewById(R.id.TextView01);
			TextView text1 = (TextView)view.findViewById(R.id.verinfo);
			ImageView  iconView = (ImageView)view.findViewById(R.id.ImageView01);
			ImageView  bookMark = (ImageView)view.findViewById(R.id.ImageView02);
			((View)bookMark.getParent()).setVisibility(View.GONE);
			if(MENUTYPE_SOUNDMAN == mMenuType){
				text.setText(mStrMenuTitleSound[pos]);
			}else{
				text.setText(mStrMenuTitleS[mCurMenuItems[pos]]);
				iconView.setImageResource(mMenuIcons[mCurMenuItems[pos]]);
			}
			
			// Odd rows get a faint translucent grey background so rows alternate.
			if((pos&0x1)!=0)
				view.setBackgroundColor(0x20808080);
			return view;
		}
		
	}
	
	/**
	 * Return 0 from OnMessage to close the dialog after a tap; any other value keeps it open.
	 */
	public static interface MenuListener{
		public int OnMessage(int menuID,TitleInfo info);
	}
	
}
