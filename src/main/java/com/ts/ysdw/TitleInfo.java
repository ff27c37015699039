/*
 * A plain mutable record of a title's strings, counters and flags, read and written directly
 * through public fields with their declared defaults. Clone builds a new record and copies most of
 * these fields into it, so callers can change the copy without touching the source's primitive
 * values.
 */
package com.ts.ysdw;

public class TitleInfo
{
	public String mStrUrl;
	public String mStrTitle;
	public String mStrCity;
	public String mStrProvince;
	public int mbookID = 0;
	public int mPlayMode;
	public String mStrType;
	public String mstrDes = "";
	public String mstrAuthor = "";
	public int    mnViewcount = 0;
	public String  mStrThumb = "";
	public String mStrName = "";
	public String  format = "";
	public int     mnChapterID = 0;
	public int     mnFinishSize = -1;
	public int     mnTotalSize;
	public int		mnLevel = 0;
	public int  		mnIsFinish = 10;
	public String mncodeID = "";
	public String  mstrFlag = "";
	public int     mItemCount   = 0;
	public int     mnPopular   = 0;
	public String  mStrRemark = "";
	public String  mStrPicUrl = "";
	public String  mBroadcaster = "";
	public String  mStatus = "";
	public String  mUpTime = "";
	public String  mAuthor = "";
	public String  mResType = "";
	public String mStrLocalUrl;
	public long   mnUpdataTime;
	public int			mnConnectError = 10;
	public int     mnAcceptRanges = 10;
	public int 		  mnFavLevel = 0;
	public int		mnLastPlayTime = 0;
	public int		mnLastAudioTime= 0;		
	public boolean		mbIsDownLoadDB = false;
	public boolean         mbIsDownLoadPlay = false;
	/**
	 * Copies field values one by one into a new object, and strings are shared by reference.
	 * mbookID, mstrDes, mstrAuthor, mnViewcount, mStrThumb, mStrName, format, mnChapterID and
	 * mbIsDownLoadPlay are not copied, so the clone holds their declared defaults.
	 */
	public TitleInfo Clone()
	{
		TitleInfo res = new TitleInfo();
		res.mnLastPlayTime = mnLastPlayTime;
		res.mnLastAudioTime = mnLastAudioTime;
		res.mStrTitle = mStrTitle;
		res.mStrUrl   = mStrUrl;
		res.mStrCity  = mStrCity;
		res.mStrProvince = mStrProvince;
		res.mPlayMode = mPlayMode;
		res.mStrType  = mStrType;
		res.mnFinishSize = mnFinishSize;
		res.mnTotalSize = mnTotalSize;
		res.mnLevel =  mnLevel;
		res.mStrLocalUrl = mStrLocalUrl;
		res.mnUpdataTime = mnUpdataTime;
		res.mnIsFinish = mnIsFinish;
		res.mnConnectError = mnConnectError;
		res.mnAcceptRanges = mnAcceptRanges;
		res.mnFavLevel = mnFavLevel;
		res.mbIsDownLoadDB = mbIsDownLoadDB;
		res.mncodeID = mncodeID;
		res.mstrFlag = mstrFlag;
		res.mItemCount = mItemCount;
		res.mnPopular =mnPopular;
		res.mStrRemark = mStrRemark;
		res.mStrPicUrl  = mStrPicUrl;
		res.mBroadcaster = mBroadcaster;
		res.mStatus = mStatus;
		res.mUpTime = mUpTime;
		res.mAuthor = mAuthor;
		res.mResType = mResType;
		return res;
	}
	
}
