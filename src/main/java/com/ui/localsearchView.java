/*
 * Provides a two-level search panel: the search button fills the first list with cities matching
 * the typed text, and tapping a city fills the second list with that city's titles, which play on
 * tap. getTitleInfo builds the title list from RtspData and, when exactly two entries remain,
 * expands them into a numbered range with SpitNumber, which returns its parts through the
 * mstrHead, mstrTrail, mstrBegin and mstrEnd fields. When a city yields at most one title and has
 * a "#" entry, a LoadCityThread is started with the activity's mOnCityLoaded callback, and
 * doReflash re-reads the titles. The icon on each title row opens the activity's shared
 * MenuDialog, whose choices save the item to DownloadData or wipe all stored data.
 */
package com.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.LoadCityThread;
import com.ts.cjjz.R;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.RtspData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.util.ArrayList;
import java.util.List;

public class localsearchView extends RelativeLayout {
	mainActivity m_context = null;
	MenuDialog mMenuDialog = null;
	ImageButton mSearchBt = null;
	EditText mSearchEdit = null;
	ListView mListView1 = null;
	ListView mListView2 = null;
	/**
	 * Both adapters read these lists on every getCount and getView call; each list is replaced,
	 * not edited, so setAdapter is called again after each replacement to redraw.
	 */
	List<TitleInfo> mCitys = null;
	List<TitleInfo> mTitleInfos = null;
	AdapterForCity mAdapterForCity = null;
	AdapterForTitle mAdapterForTitle = null;
	/**
	 * Set from the tapped city and used as the lookup key by getTitleInfo, so doReflash re-reads
	 * whichever city was tapped last.
	 */
	String mCurCity = null;
	String mCurProvince = null;

	/**
	 * Both constructors cast the context to mainActivity, so this view can only be built inside
	 * that activity; any other context throws ClassCastException.
	 */
	public localsearchView(Context context) {
		super(context);
		this.m_context = (mainActivity) context;
		setView();
	}

	public localsearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.m_context = (mainActivity) context;
		setView();
	}

	/**
	 * Returns true after switching from the title list back to the city list; false means the city
	 * list was already showing and nothing changed.
	 */
	public boolean back() {
		boolean result = false;
		if (mListView2.getVisibility() == View.VISIBLE) {
			mListView2.setVisibility(GONE);
			mListView1.setVisibility(VISIBLE);
			result = true;
		}
		return result;
	}

	void setView() {
		// The menu dialog is read from the activity once, so the activity must have created it
		// before this view is built.
		mMenuDialog = m_context.mMenuDialog;
		LayoutInflater.from(m_context).inflate(R.layout.local_search, this);
		mSearchBt = (ImageButton) findViewById(R.id.search_button);
		mSearchEdit = (EditText) findViewById(R.id.local_search_edt);
		mListView1 = (ListView) findViewById(R.id.listView1);
		mListView2 = (ListView) findViewById(R.id.listView2);
		mAdapterForCity = new AdapterForCity();
		mAdapterForTitle = new AdapterForTitle();
		mSearchBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String strCity = mSearchEdit.getText().toString();
				// Each search replaces mCitys, and setting the adapter again makes the first list
				// redraw from the new list.
				mCitys = RtspData.Instance().searchCity(m_context, strCity);
				mListView1.setVisibility(View.VISIBLE);
				mListView1.setAdapter(mAdapterForCity);
				mListView2.setVisibility(View.GONE);
				m_context.HindeSoftInput();
			}
		});
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				mListView2.setVisibility(View.VISIBLE);

				// pos indexes mCitys directly because AdapterForCity shows mCitys in order and its
				// getItem returns null.
				TitleInfo city = mCitys.get(pos);
				mCurCity = city.mStrCity;
				mCurProvince = city.mStrProvince;
				getTitleInfo();
				mListView2.setAdapter(mAdapterForTitle);
				// With no title or only one title, a city that has a "#" base entry loads its data
				// from that entry's url in a background thread while a progress dialog is shown.
				if (mTitleInfos == null || mTitleInfos.size() <= 1) {
					if (mCurBaseInfo != null) {

						TitleInfo info = mCurBaseInfo;
						String strTitle = info.mStrTitle;
						m_context.ShowProgressDlg("正在加载",
								"正在加载摄像头信息", 14, 20000);
						new LoadCityThread(mCurProvince, mCurCity, strTitle,
								info.mStrUrl, m_context.mOnCityLoaded).start();

					}
				}
				mListView1.setVisibility(View.GONE);

			}
		});
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The bounds check stops a tap from reading past a list that getTitleInfo replaced
				// after the rows were drawn.
				if (mTitleInfos != null && mTitleInfos.size() > pos) {
					TitleInfo info = mTitleInfos.get(pos);
					if (m_context != null) {
						utility.Instance().PlayVideo(m_context, info.mStrProvince, info.mStrCity, info.mStrTitle, info.mStrUrl, info.mStrType);
					}
				}
			}
		});
	}

	/**
	 * Rebuilds mTitleInfos for the current province and city and sets the adapter again so the
	 * second list redraws.
	 */
	public void doReflash() {
		utility.Log("", "doReflash");
		getTitleInfo();
		mListView2.setAdapter(mAdapterForTitle);
	}

	/**
	 * Titles starting with "#" become mCurBaseInfo and are not listed. The last such title wins,
	 * and mCurBaseInfo is null when a city has none. If exactly two other titles remain, they are
	 * taken as the first and last of a numbered range and expanded. For example "Cam 3" / "Cam 6"
	 * with urls ".../c3.sdp" / ".../c6.sdp" give Cam 3..Cam 6 and c3..c6; two whose urls are no
	 * such range are listed as they are.
	 */
	public void getTitleInfo() {
		List<TitleInfo> infos = RtspData.Instance().getTitleInfoOfCity(
				m_context, mCurProvince, mCurCity, null);
		// Reset first so that a city without a "#" entry never keeps the base entry of the
		// previously tapped city.
		mCurBaseInfo = null;
		ArrayList<TitleInfo> audios = new ArrayList<TitleInfo>();
		int i = 0;
		for (i = 0; i < infos.size(); i++) {
			TitleInfo info = infos.get(i);
			if (info.mStrTitle.indexOf("#") == 0) {
				mCurBaseInfo = info;
			} else {
				audios.add(info);
			}
		}
		if (audios.size() == 2) {
			mTitleInfos = new ArrayList<TitleInfo>();
			TitleInfo first = audios.get(0);
			getLastNumber(first.mStrTitle);
			int nBegin = first.mStrUrl.lastIndexOf("/");
			first.mStrUrl.substring(0, nBegin + 1);
			first.mStrUrl.substring(nBegin + 1);

			TitleInfo last = audios.get(1);
			getLastNumber(last.mStrTitle);
			// The title split supplies only the text before the number; the range bounds come from
			// the url split on the next line, because it overwrites mstrBegin and mstrEnd.
			SpitNumber(first.mStrTitle, last.mStrTitle);
			String strTitleHead = mstrHead;
			SpitNumber(first.mStrUrl, last.mStrUrl);
			String strUrlHead = mstrHead;
			String strUrlTrail = mstrTrail;
			
			if(mstrBegin.equals(" ")){
				mstrBegin = " ";
			}
			else if(mstrBegin.length()<1)
			{
				mstrBegin = " ";
			}
			// A begin or end that is not a number, including the single space put in just above,
			// means the two urls are no numbered range.
			int nBeginpos, nEndpos;
			try {
				nBeginpos = Integer.parseInt(mstrBegin);
				nEndpos = Integer.parseInt(mstrEnd);
			} catch (NumberFormatException e) {
				mTitleInfos = audios;
				return;
			}
			boolean bNeedAddZero = false;
			// A begin with a leading zero marks zero-padded urls: begin "08" with end "11" gives
			// url numbers 08, 09, 10, 11, while titles use the plain numbers 8 to 11.
			if (mstrBegin.length() > 1 && mstrBegin.charAt(0) == '0') {
				bNeedAddZero = true;
			}
			// first is reused as a template and each pass adds a Clone of it, so first itself ends
			// up holding the last title and url; when nEndpos is below nBeginpos no entry is added
			// and the list is empty.
			for (i = nBeginpos; i <= nEndpos; i++) {

				first.mStrTitle = strTitleHead + i;
				if (bNeedAddZero) {
					String strTemp = "" + i;
					first.mStrUrl = strUrlHead;

					if (strTemp.length() < mstrBegin.length()) {
						for (int j = 0; j < mstrBegin.length()
								- strTemp.length(); j++) {
							first.mStrUrl += "0";
						}
					}
					first.mStrUrl += i + strUrlTrail;
					utility.Log("", "getTitleInfo " + first.mStrUrl);

				} else {
					first.mStrUrl = strUrlHead + i + strUrlTrail;
				}

				mTitleInfos.add(first.Clone());
			}
		} else {

			mTitleInfos = audios;
		}

	}

	/**
	 * SpitNumber and getLastNumber leave their results in these fields, so each call overwrites
	 * what the previous call stored; getTitleInfo reads mstrBegin and mstrEnd right after the
	 * second SpitNumber.
	 */
	String mstrHead;
	String mstrTrail;
	String mstrBegin;
	String mstrEnd;
	String mstrSplit;

	/**
	 * Finds the first index where the strings differ, widens it to the digit run at that index,
	 * and stores the text before and after that run in firstStr as mstrHead and mstrTrail, the run
	 * itself as mstrBegin and the run at the same place in secondStr as mstrEnd. For example
	 * "c9.sdp" and "c12.sdp" differ at index 1, giving head "c", trail ".sdp", begin "9" and end
	 * "12".
	 */
	String SpitNumber(String firstStr, String secondStr) {

		mstrHead = "";
		mstrTrail = "";
		int ndPos = 0;
		// When one string is a prefix of the other or both are equal, no break happens and ndPos
		// stays on the last index both share.
		for (int i = 0; i < firstStr.length() && i < secondStr.length(); i++) {
			ndPos = i;
			if (firstStr.charAt(i) != secondStr.charAt(i)) {
				break;
			}
		}
		// Moves the position onto a digit next to a non-digit difference, so "a9x" vs "a10x" lands
		// on the number. A difference on the first or last character has no neighbour there.
		if (ndPos > 0 && !IsNumber(firstStr.charAt(ndPos), false)
				&& IsNumber(firstStr.charAt(ndPos - 1), false)) {
			ndPos--;
		} else if (ndPos + 1 < firstStr.length() && !IsNumber(firstStr.charAt(ndPos), false)
				&& IsNumber(firstStr.charAt(ndPos + 1), false)) {
			ndPos++;
		}
		// nbegin only moves down and nEnd only moves up from ndPos, so the run always holds at
		// least the character at ndPos, even when that character is not a digit.
		int nbegin = ndPos;
		int nEnd = ndPos;
		for (int i = ndPos; i < firstStr.length(); i++) {
			if (IsNumber(firstStr.charAt(i), false)) {
				nEnd = i;
			} else {
				break;
			}
		}
		// The scan stops before index 0, so a digit there stays in mstrHead: "12" and "15" give
		// head "1", begin "2" and end "5", which still rebuilds 12 to 15.
		for (int i = ndPos; i > 0; i--) {
			if (IsNumber(firstStr.charAt(i), false)) {
				nbegin = i;
			} else {
				break;
			}
		}

		mstrHead = firstStr.substring(0, nbegin);
		mstrTrail = firstStr.substring(nEnd + 1);

		if (nbegin > nEnd) {
			utility.Log("", "SpitNumber nbegin" + nbegin + "nEnd:" + nEnd);
			return "";

		}
		mstrBegin = firstStr.substring(nbegin, nEnd + 1);

		// secondStr is scanned from the same ndPos; only its digit run is kept, since head and
		// trail come from firstStr alone.
		nEnd = ndPos;
		for (int i = ndPos; i < secondStr.length(); i++) {
			if (IsNumber(secondStr.charAt(i), false)) {
				nEnd = i;
			} else {
				break;
			}
		}
		nbegin = ndPos;
		for (int i = ndPos; i > 0; i--) {
			if (IsNumber(secondStr.charAt(i), false)) {
				nbegin = i;
			} else {
				break;
			}
		}
		if (nbegin > nEnd) {

		} else {
			mstrEnd = secondStr.substring(nbegin, nEnd + 1);

		}

		utility.Log("", "SpitNumber " + mstrHead + "\r\n SpitNumber nmstrBegin:"
				+ mstrBegin + "  " + mstrTrail + " strEnd:" + mstrEnd);
		return mstrBegin;

	}

	/**
	 * With nozero false it accepts '0' to '9', and with true only '1' to '9'; each call in this
	 * file passes false.
	 */
	boolean IsNumber(char c, Boolean nozero) {
		boolean result = true;
		if (nozero == false) {
			if (c > '9' || c < '0') {
				result = false;
			}
		} else {
			if (c > '9' || c <= '0') {
				result = false;
			}
		}
		return result;

	}

	/**
	 * Returns the digits after the last non-digit and puts everything before them in mstrSplit:
	 * "Cam 12" returns "12" with mstrSplit "Cam ", and a string ending in a non-digit returns ""
	 * with all its text in mstrSplit.
	 */
	String getLastNumber(String strIn) {
		String res = "";
		mstrSplit = "";
		for (int i = 0; i < strIn.length(); i++) {
			char c = strIn.charAt(i);
			if (c <= '9' && c >= '0') {
				res = res + c;
			} else {
				mstrSplit += res;
				mstrSplit += c;
				res = "";
			}
		}

		return res;
	}

	/**
	 * The last "#" entry of the current city, or null; the city click handler reads it to decide
	 * whether to start loading.
	 */
	TitleInfo mCurBaseInfo = null;

	/**
	 * Inflates a new row on every getView call and always shows the next arrow; getItem returns
	 * null, so the click handlers index mCitys themselves.
	 */
	class AdapterForCity extends BaseAdapter {

		public int getCount() {
			return mCitys == null ? 0 : mCitys.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			View itemView = m_context.getLayoutInflater().inflate(
					R.layout.listitem3, null);
			TextView text = (TextView) itemView.findViewById(R.id.TextView01);
			TextView verInfo = (TextView) itemView.findViewById(R.id.verinfo);
			ImageView icon = (ImageView) itemView.findViewById(R.id.ImageView01);
			ImageView imageMore = (ImageView) itemView
					.findViewById(R.id.ImageView02);
			((View) imageMore.getParent()).setVisibility(View.VISIBLE);
			imageMore.setImageResource(R.drawable.next);
			text.setText(mCitys.get(position).mStrCity);
			// Odd positions get a translucent grey background, which stripes the list.
			if ((position & 1) != 0)
				itemView.setBackgroundColor(0x20808080);
			return itemView;
		}

	}

	class AdapterForTitle extends BaseAdapter {

		public int getCount() {
			return mTitleInfos == null ? 0 : mTitleInfos.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			TitleInfo info = mTitleInfos.get(position);
			View itemView = m_context.getLayoutInflater().inflate(
					R.layout.listitem2, null);
			TextView text = (TextView) itemView.findViewById(R.id.TextView01);
			TextView verInfo = (TextView) itemView.findViewById(R.id.verinfo);
			ImageView icon = (ImageView) itemView.findViewById(R.id.ImageView01);
			ImageView imageMore = (ImageView) itemView
					.findViewById(R.id.ImageView02);
			((View) imageMore.getParent()).setTag(info);
			((View) imageMore.getParent()).setOnClickListener(mOnMoreClick);
			imageMore.setOnClickListener(mOnMoreClick);
			text.setText(info.mStrTitle);
			if ((position & 1) != 0)
				itemView.setBackgroundColor(0x20808080);

			return itemView;
		}

	}

	/**
	 * Takes the TitleInfo from the clicked view's tag or its parent's tag, resets mnIsFinish to 0
	 * and saves the item through UpdateOrInsert.
	 */
	OnClickListener mOnDownLoadClick = new OnClickListener() {
		public void onClick(View v) {
			TitleInfo info = (TitleInfo) v.getTag();
			if (info == null)
				info = (TitleInfo) ((View) v.getParent()).getTag();
			info.mnIsFinish = 0;
			Toast.makeText(m_context, info.mStrTitle + "添加到下载列表",
					Toast.LENGTH_SHORT).show();
			DownloadData.Instance().UpdateOrInsert(m_context, info, false);
		}
	};

	OnClickListener mOnMoreClick = new OnClickListener() {
		public void onClick(View v) {
			TitleInfo info = (TitleInfo) v.getTag();
			if (info == null)
				info = (TitleInfo) ((View) v.getParent()).getTag();
			// The menu opens at x = 50, with its height taken from the clicked view's screen
			// position in TogleMenu.
			TogleMenu(v, 50, 0, info);
		}
	};
	MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener() {
		// Returns -1 when case 0 or 3 gets no TitleInfo, and 0 in every other case, including ids
		// not listed here.
		public int OnMessage(int nID, TitleInfo info) {
			int result = -1;
			switch (nID) {
			case 0: {

				if (info != null) {

					// Case 0 sets the item's favourite level 10 above the value getMaxFavLevel
					// returns, then stores it.
					info.mnFavLevel = DownloadData.Instance().getMaxFavLevel(
							m_context)
							+ 10;

					Toast.makeText(m_context,
							info.mStrTitle + "添加到下载列表" + info.mnIsFinish,
							Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info,
							false);
				} else {
					return result;
				}
			}
				break;
			case 3: {
				if (info != null) {
					info.mnIsFinish = 0;
					Toast.makeText(m_context, info.mStrTitle + "添加到下载列表",
							Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info,
							false);
				} else {
					return result;
				}
			}
				break;
			case 11: {
				// Case 11 asks for confirmation; on confirm it deletes all RtspData and
				// DownloadData records, clears the default SharedPreferences and finishes the
				// activity, while cancel does nothing.
				new AlertDialog.Builder(m_context)
						.setTitle("提示")
						.setMessage("即将清除所有信息，是否继续？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										RtspData.Instance().DeleteAll(m_context);
										DownloadData.Instance().DeleteAll(
												m_context);
										SharedPreferences mPref = PreferenceManager
												.getDefaultSharedPreferences(m_context);
										SharedPreferences.Editor edit = mPref.edit();
										edit.clear();
										edit.commit();
										m_context.finish();

									}
								}).show();
			}
				break;
			}
			return 0;

		}

	};

	/**
	 * The listener and item are set before show, so menu choices act on this item; with a view the
	 * menu sits 25 px below that view's top on screen, without one at the given x and y.
	 */
	public void TogleMenu(View view, int x, int y, TitleInfo info) {

		if (view != null) {

			mMenuDialog.setListener(mMenuListener, info);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			mMenuDialog.setPosition(x, location[1] + 25,
					MenuDialog.MENU_NETBOOK);
			mMenuDialog.show();

		} else {
			mMenuDialog.setListener(mMenuListener, info);
			mMenuDialog.setPosition(x, y, MenuDialog.MENU_NETBOOK);
			mMenuDialog.show();
		}

	}

}
