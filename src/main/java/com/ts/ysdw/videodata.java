package com.ts.ysdw;

// One row of the stream table (ysdwProvider.CONTENT_URI), as RtspData reads and writes it.
public class videodata {
	/**
	 * Rows stored without the numbers below read back 0, the default of the table's INTEGER
	 * columns.
	 */
	public String mStrUrl;
	public String mStrCity;
	public String mStrProvince;
	public String mStrTitle;
	public String mStrHDUrl;
	public String mStrLDUrl;
	public String mStrVideoType;
	public String mStrPicUrl;
	public String mStrUrl2;
	public String mStrOrder;
	public long mLastOkTime;
	public long mLastReflashTime;
	public long mLastUpdateTime;
	public int mPlayOkTime;
	public int mPlayTimes;
	public int mPlayMode;
}
