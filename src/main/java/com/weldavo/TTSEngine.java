/*
 * Drives a native speech engine from one background thread that reads a queue of text segments and
 * speaks them with pauses between them. Callers load a page with PlayBlockText, which replaces the
 * synchronized segment list. The thread's run loop pulls segments through getNextText, strips
 * punctuation and markup, speaks the pieces through PlaySubString, then sleeps for a pause taken
 * from the punctuation it removed. OnCalling and OnCallDown pause and resume playback through a
 * flag the loop polls, and Destroy sets the stop flag that ends both loops. getInstance builds the
 * single engine lazily, sets the resource path and starts the thread.
 */
package com.weldavo;

import android.app.Activity;
import android.util.Log;

import com.iflytek.tts.TtsService.AudioData;
import com.iflytek.tts.TtsService.Tts;
import com.zalratec.TTsTextParser;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TTSEngine{
	/**
	 * Parameter ids passed to Tts.JniGetParam and Tts.JniSetParam for role and speed.
	 */
	final int TTSRole = 1280;
	final int TTSSpeed  = 0x502;
	private static TTSEngine sInstance = null;
	
	private boolean isNotStarted=true;
	/**
	 * Set to 1 by Start and to 0 by Stop; Stop and OnCalling act only while it is 1.
	 */
	private int isTtsState=0;
	private int blockSize;
	private String ttsContent="test test test!";
	private String ttsPath=null;
	boolean mbIsStop = false;
	/**
	 * Sleep time added up by Delay since the last ResetDelay; once it passes 1000, every further
	 * Delay shrinks to 10 ms.
	 */
	int mnTotalDelayTime = 0;
	
	
	
	private TTSEngine()
	{
		ttsThread=new TtsThread();
	}
	
	/**
	 * Setting mbIsStop first ends the run loop and PlaySubString's loop; the forced 100 ms wait
	 * gives the thread time to notice before it is interrupted.
	 */
	public void Destroy(){
		mbIsStop = true;
		Stop();
		Delay(100, true);
		
		if (ttsThread.isAlive())
			ttsThread.interrupt();
		
	}
	boolean mbIsInit = false;
	void ResetDelay(){
		mnTotalDelayTime = 0;
	}
	/**
	 * Shortens the wait to 10 ms if the delays since the last speech already exceed 1000 ms, or,
	 * unless forced, if the last sound ended over 1000 ms ago. Otherwise it sleeps 5% longer than
	 * asked: 500 sleeps 525 ms and adds 500 to the total. An interrupted sleep adds nothing.
	 */
	void Delay(int nDelay, boolean bIsForce)
	{
		int nSeep = (int)Math.abs(System.currentTimeMillis() - AudioData.snLastSoundOutTime);
		if (mnTotalDelayTime > 1000 || (nSeep > 1000 && !bIsForce))
			nDelay = 10;
			
		try {
			Thread.sleep((int)(nDelay * 1.05));
			mnTotalDelayTime +=nDelay;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void copyIrf2Sdcard(Activity actvity) {
		try {
			_copyIrf2Sdcard(actvity);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	int  _CopyFileToSDCard(
			Activity actvity) throws IOException {
				// The replace turns this into /sdcard/vBook/Resource.irf, the same path
				// getInstance sets.
				String destfile = "/sdcard/vvBook/Resource.irf";
				destfile = destfile.replace("vv", "v");
				SetTTSPath(destfile);
				
				File file = new File(destfile);
				if(DownloadData.canRecord(true) == false){
					mainActivity.ShowMessage("sdcard 空间不够，无法析放语音库.");					
				}
				
				if(file!=null)
					utility.Log("", "_CopyFileToSDCard " + file.length());
				
				// No copy step runs when the file exists with exactly this length; any other state
				// makes the vBook folder and creates the file if absent.
				if(file.exists() && file.length() == 4828352){
					utility.Log("", "_CopyFileToSDCard no need copy " + file.length());
				}else
				{
					utility.Log("", "_CopyFileToSDCard need copy" + file.length());
					File aPath = new File("/sdcard/vBook");
					if (!aPath.exists())
						aPath.mkdir();
					destfile = "/sdcard/vBook/Resource.irf";
					file.createNewFile();
					SetTTSPath(destfile);				
				}
				
				return 0;
			}
	static int _copyIrf2Sdcard(
			Activity actvity) throws IOException {
		return TTSEngine.getInstance()._CopyFileToSDCard(actvity);
	}

	public static TTSEngine getInstance()
	{
		// Only the first call builds the engine, so the path, the resource step and the thread
		// start each happen once.
		if (sInstance == null)
		{
			sInstance = new TTSEngine();
			sInstance.SetTTSPath("/sdcard/vBook/Resource.irf");
			
			if(mainActivity.s_MainActivity != null)
				copyIrf2Sdcard(mainActivity.s_MainActivity);
			
			sInstance.Start(false);
			
		}
		
		return sInstance;
	}

	/**
	 * Runs its body once, guarded by mbIsInit. It applies the stored role (default 4) and speed
	 * (default 2500) to the native engine, and the setters write the same values back.
	 */
	void init() 
	{
		
		int nSetval ;
		if (!mbIsInit){
			mbIsInit = true;
			nSetval = utility.Instance().getIntPreferencesValue(null , 
					"soundman", 0);
			utility.Log("", "soundman " + nSetval);
			sInstance.SetRole(
					utility.Instance().getIntPreferencesValue(null , 
							"soundman", 4));
		
			sInstance.SetSpeed(
					utility.Instance().getIntPreferencesValue(null , "soundspeed", 2500));
			
		}
	 }

	public int  GetRole() 
	{
		return Tts.JniGetParam(TTSRole);
	}
	
	public int  GetSpeed() 
	{
		return Tts.JniGetParam(TTSSpeed);
	}
	
	

	/**
	 * Sets ttsContent, the text TtsThread.PlayText speaks, and marks the thread as playing.
	 */
	public void SetContent(String tString)
	{
		ttsContent=tString;
		if(ttsThread!=null)
		{
			ttsThread.Play(ttsContent);
		} 
	}

	public void SetRole(int n) 
	{
		Tts.JniSetParam(TTSRole, n);
		utility.Instance().SaveIntPreference(null , "soundman", n);
	}
	
	
	
	public void SetSpeed(int n) 
	{
		Tts.JniSetParam(TTSSpeed, n);
		utility.Instance().SaveIntPreference(null , "soundspeed", n);
	}
	
		public void SetTTSPath(String pathString)
	{
		ttsPath=pathString;
	}

	public boolean IsPauseCalling()
	{
		return mbIsPauseByCalling;
	}
	
	/**
	 * A thread can be started only once, so isNotStarted guards ttsThread.start(); later calls
	 * only reset the state flag and, if forced, clear the call pause.
	 */
	public void Start(boolean bisForce) 
	{
		if(bisForce )
			mbIsPauseByCalling = false;
		if (isNotStarted){
			ttsThread.start();
			isNotStarted=false;
		}
		
		isTtsState=1;
	}
	
	
	public int PlayText(String strText) {
		return ttsThread.PlayText(strText);
	
	}
	
	
	public void Stop()
	{
		utility.Log("", "tts OnCalling Stoping");
		if(isTtsState==1){
			utility.Log("", "tts OnCalling Stop 1");
			Tts.JniStop();
			isTtsState=0;
		}
	}
	
	
	TTsTextParser.PlayingText mCurPlayText = null;
	synchronized public TTsTextParser.PlayingText getCurPlayText()
	{
		return mCurPlayText;
	}
	/**
	 * Replacing mListText under the same lock as getNextText makes the run loop switch to the new
	 * page at its next segment. A null or stale first entry is dropped until one starts at or
	 * after nBeginpos. Always returns null.
	 */
	synchronized public String PlayBlockText(String strText, int  nBeginpos, int nCurpage)
	{
		if (strText != null)
		{
			utility.Log("", "mnLastPlayOffset4 PlayBlockText length:" + strText.length()
			+ " " + nBeginpos);
			
			// a copy: the parser hands out its cached list again for the same page, and the
			// queue is consumed as it is read
			mListText = new ArrayList<TTsTextParser.PlayingText>(TTsTextParser.instance().ParserString(strText, nBeginpos, nCurpage));
				// drop leading segments that start before the begin position
				if (nBeginpos != 0 && mListText != null && mListText.size() > 0)
					do{
						if (mListText.get(0) != null && mListText.get(0).mnOffset >= nBeginpos) break;
						mListText.remove(0);
					}while(mListText.size() > 0);
			
		}
		
		return null;
	}
	int mnMaxDelay = 0;
	boolean mbIsNextEmpty = false;
	/**
	 * Order decides overlaps: '；' and '：' also appear in later sets, but they get the long pause.
	 */
	int delayTime(char c){
		if(DelayLong.contains((""+c)))
		{
			return getLongSpitTime();
		}else
		if(DelayShort.contains((""+c))){
			return getShortSpitTime();
		}else
		if(delayMin.contains((""+c)))
			return 10;
		else
			return 0;
	}
	
	/**
	 * Keeps only characters with no pause in mStrPlayText and records the largest pause seen. With
	 * default pauses, "Hi, there!" gives "Hi there" and mnMaxDelay 700, since ',' is 500 and '!'
	 * is 700.
	 */
	String Strdelay(TTsTextParser.PlayingText mCurPlayText){
		mbIsNextEmpty = false;
		mnMaxDelay = 0;
		mCurPlayText.mStrPlayText = "";
		for(int i = 0; i< mCurPlayText.mStrText.length(); i++){
			int n = delayTime(mCurPlayText.mStrText.charAt(i));
			if (n > 0) mnMaxDelay = Math.max(n, mnMaxDelay);
			else
				mCurPlayText.mStrPlayText += mCurPlayText.mStrText.charAt(i);
		}
		
		return mCurPlayText.mStrPlayText;
	}
	
	List<TTsTextParser.PlayingText> mListText = null;
	/**
	 * Takes the next segment, skipping null entries. It sets mnNextLinePos to the following
	 * segment's offset when there is one, else to the end of this segment, and returns null
	 * when the list is empty or unset.
	 */
	synchronized String getNextText()
	{
		String strText = null;
		if(mListText != null){
			do{
				if (mListText.size() > 0)
					mCurPlayText = mListText.remove(0);
				else
				{
					mCurPlayText = null;
					break;
				}
				if (mCurPlayText == null) continue;
				if (mCurPlayText != null && mCurPlayText.mStrText != null)
					mCurPlayText.mnNextLinePos = mCurPlayText.mnOffset + mCurPlayText.mStrText.length();
				
				if( mListText != null && mListText.size() > 0){
					TTsTextParser.PlayingText mNextText = mListText.get(0);
					if (mNextText != null)
						mCurPlayText.mnNextLinePos = mNextText.mnOffset;
				}
				// These logs read mnMaxDelay before Strdelay runs below, so they show the previous
				// segment's pause.
				if(mCurPlayText.mStrText.contains("<br/>"))
					Log.v("", "Playtext  <br/> delay " + Math.min(1000, Math.abs(1000 - mnMaxDelay)));
				else if(mCurPlayText.mStrText.contains("\n"))
					Log.v("", "Playtext  n delay " + Math.min(1000, Math.abs(1000 - mnMaxDelay)));
					
				
    			strText = Strdelay(mCurPlayText).replace("\r\n", "").replace("\n", "").replace("自已", "自己")
    					.replace("\"90后\"", "九零后");
    			// Entities turn into characters before spaces are removed, so "&nbsp" becomes a
    			// space and then disappears; ASCII and full-width spaces are both stripped.
    			strText = strText.replace("<br/>", "").replace("&ldquo", "“").replace("&rdquo", "”").
    					replace("&helpip", "").replace("br/>", "").replace("<p/>", "").replace("</p>", "")
    					.replace("&quot", "\"").replace("&#8217", "’").replace("&#8230", "…").replace("&#8212", "—")
    					.replace("&#8211", "–").replace("&lt", "《").replace("&gt", ">").replace("&amp", "&")
    					.replace("&nbsp", " ").replace("&#183", ".").replace(" ", "").replace("　", "")
    					.trim();
				
				// True when this was the last queued segment; the run loop then calls OnEmpty and
				// skips OnPlayingText.
				mbIsNextEmpty = !(mListText != null && mListText.size() > 0);
				
			    break;
			}while(true);
				
		}
		
		return strText;
	}

	String EngSpit = "!,;\r\n";
	String ChinesSpit = "．。，、；：？！";
	String DelayLong = "．。；：？！!;";
	String DelayShort = "，；,";
	String delayMin = "：()*”\"＂＇‘’“”〝〞＂＇｀";
	/**
	 * Drops separators and line breaks. A '.' or '．' survives only between two digits and is
	 * written as '.', so "3．14。" becomes "3.14" and "a.b" becomes "ab".
	 */
	String getSpeekStr(String strToPlay)
	{
		StringBuffer nTmpStrBuff = new StringBuffer();
		for (int i = 0; i < strToPlay.length(); i++){
			char c = strToPlay.charAt(i);
			if (strToPlay.charAt(i) == '.'){
				if (i >= 1 && IsNumber(strToPlay.charAt(i-1)))
					if (i + 1 < strToPlay.length() && IsNumber(strToPlay.charAt(i + 1))){
						nTmpStrBuff.append(strToPlay.charAt(i));
					}				
			} else if (strToPlay.charAt(i) == '．'){
				if (i >= 1 && IsNumber(strToPlay.charAt(i-1)))
					if (i + 1 < strToPlay.length() && IsNumber(strToPlay.charAt(i + 1))){
						nTmpStrBuff.append('.');
					}				
			} 
			else if(c =='\t' || c == '\r' || c == '\n');
			else if (EngSpit.contains("" + c)){}
			else if(ChinesSpit.contains("" + c)){}
			else
				nTmpStrBuff.append(c);
		}
		
		return nTmpStrBuff.toString();
	}
	
	TtsThread ttsThread;
	
	String StrChineseSpit1 = "\u00b7\u2299\u2460\u2295\u25ce\u0398\u2299\u25cf\u25cb\u00a4\u32a3\u3231\uff20\u306e\u25a0\u25a1\u2605\u2606\u25c6\u25c7\u25e3\u25e2 \u25e4\u25e5\u25b2\u25b3\u25bc\u25bd\u22bf\u25e2\u2582 \u2583 \u2584 \u2585 \u2586 \u2587 \u2588 \u2589 \u258a\u258b\u258c\u258d\u258e\u258f\u25a0 \u2593  \u25a1 \u3013\u2261\u2191\u2193\u2192\u2190\u2198\u2199\u2640\u2642\u2507\u2505\u2016$ @ * & # \u203b \u534d \u5350 \u221e\u03a8 \u00a7\u222e \u2116 \u2312 \uff0a\u2591 \u2592 \u25a3 \u25a4 \u25a5 \u25a6 \u25a7 \u25a8 \u25a9 \u25aa \u25ab \u25ac \u25c6 \u25c7 \u25c8 \u25ce \u25cf \u25d0 \u25d1 \u2609 \u260e \u260f \u261c \u261e \u263a \u263b \u263c \u2660 \u2661 \u2662 \u2663 \u2664 \u2665 \u2666 \u2667 \u2668 \u2669 \u266a \u266b \u266c \u266d\u266f ";
	
	String StrChineseSpit2 = "\u00b7\uff0e\u3002\uff0c\u3001\uff1b\uff1a\uff1f\uff01\u02c9\u02c7\u00a8`~ \u3005\uff5e\u2016\u2236\uff02\uff07\uff40\uff5c\u00b7\u2026 \u2014 \uff5e - \u3003\u2018\u2019\u201c\u201d\u301d\u301e\u3014\u3015\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3016\u3017\u3010\u3011\uff08\uff09\uff3b\uff3d\uff5b\uff5d\ufe3b\ufe3c\ufe44\ufe43 \"";

	StringSplit mStringSplit =new StringSplit();
	/**
	 * Speaks each piece StringSplit yields after waiting its delay, clamped to 0 to 1000 ms.
	 * ResetDelay after each speech clears the total so Delay does not drop the next pause to 10
	 * ms. Stops early once mbIsStop is set.
	 */
	int PlaySubString(String strToPlayIn){
			mStringSplit.ParserString(strToPlayIn, 0);
			
			String strToPlay;
			int n;
			do{
				strToPlay = mStringSplit.getCurString();
				n = Math.min(1000, Math.max(mStringSplit.getCurDelay(), 0));
				if (n > 0){
					Delay(n, false);
				}
					
				utility.Log("", "PlaySubString " + n + " " + strToPlay);
				if(strToPlay!=null&&strToPlay.length()>0){
					Tts.JniSpeak(strToPlay);
					ResetDelay();
				}
					
				
				
			}while(mStringSplit.Next()&&!mbIsStop);
			
			
			return 0;
	}
	/**
	 * OnEmpty fires when the queue is empty or the current segment is the last one. OnPlayingText
	 * receives the raw segment text and its PlayingText before it is spoken.
	 */
	public interface OnPlayEnpty{
		int  OnEmpty();
		int  OnPlayingText(String strText, TTsTextParser.PlayingText mPlayingText);
		
	}
	
	OnPlayEnpty mOnPlayEnpty = null;
	public void setOnEmptyListener(OnPlayEnpty nOnPlayEnpty){
		mOnPlayEnpty = nOnPlayEnpty;
	}
	String[] Tests = new String[]{"\u6e05\u4ee3", "\u4e00\u4f4d\u540d\u53eb\u6234\u542f\u660e\u7684\u519b\u4eba",
			"\u56e0\u5728\u4e0e\u6d2a\u79c0\u5168\u7684\u592a\u5e73\u519b\u4f5c\u6218\u4e2d\u5c61\u5efa\u5947\u529f",
			"\u88ab\u6e05\u5ef7\u8bf0\u5c01\u4e3a\u6b66\u5fb7\u5de6\u5c04\u9a91", "\u663e\u8d6b\u4e00\u65f6"};
	
	
	boolean mbIsPauseByCalling = false;
	/**
	 * Only a running engine is paused; the flag makes the run loop idle in 500 ms forced waits
	 * until OnCallDown or a forced Start clears it.
	 */
	public void OnCalling() {
		utility.Log("", "tts OnCalling");
		if(isTtsState==1){
			mbIsPauseByCalling=true;
			utility.Log("", "tts OnCalling Stop");
			Stop();
	 }
		
	 }

	 public void OnCallDown() {
		if (mbIsPauseByCalling)
			 Start(false);
		mbIsPauseByCalling=false;
	 }

	String strNumber = "0123456789";
	boolean IsNumber(char c)
	{
		return strNumber.contains(("" + c));
	}

	class TtsThread extends Thread
	{
		public int currentPosition=0;
		boolean isNotPlay = true;
		boolean notInitialized=true;
		
		public boolean IsPlay()
		{
			return !isNotPlay;
		}

		public void Play(String string) {
			this.isNotPlay=false;
			ttsContent=string;
		}

		/**
		 * Builds the native engine on first use with ttsPath, then speaks the engine's ttsContent
		 * field.
		 */
		public int PlayText(String strText) {
			if (notInitialized) {
				Tts.JniCreate(ttsPath);
				notInitialized=false;
			}
			return Tts.JniSpeak(ttsContent);
		}
		
		@Override
		public void run()
		{	
			
			// The native engine is built from ttsPath, so SetTTSPath must run before the thread
			// starts, as getInstance does.
			if (notInitialized) {
				Tts.JniCreate(ttsPath);
				notInitialized=false;
			}
			
			String strToPlay ;
			String strOrg;
			
			boolean bIsLastEmpty = false;
			while (!mbIsStop) {
				if (mbIsPauseByCalling){
					Delay(500, true);
					continue;
				}
					
			 strToPlay = getNextText();
			 if (strToPlay != null){
				 
				 strToPlay = strToPlay.trim();
				 strOrg = strToPlay;
				 if (mbIsNextEmpty && mOnPlayEnpty != null)
					 mOnPlayEnpty.OnEmpty();
				 
				// Of a run of empty segments, only the first adds a 100 ms gap.
				if (strToPlay.length() == 0){
					if (!bIsLastEmpty){
						Delay(100, false);
						Log.v("", "Playtext  nDelay200");
					}
					
					bIsLastEmpty = true;
					continue;
				}else{
					bIsLastEmpty = false;
					int nDelay; 
							
				 	init();
				 	if (mOnPlayEnpty != null && strToPlay.length() > 0 && !mbIsNextEmpty)
				 		mOnPlayEnpty.OnPlayingText(strOrg, mCurPlayText);
				 	
				 	PlaySubString(strToPlay);
				 	if(strToPlay.length() > 10)
				 	{
				 		// With mnMaxDelay 700 and the default short pause 500, this waits
				 		// min(1000, 700) = 700 ms, sleeping 735.
				 		nDelay =	Math.min(1000, Math.max(mnMaxDelay, getShortSpitTime()));
				 		Delay(nDelay, false);
				 		Log.v("", "Playtext  " + nDelay + "  "+ strToPlay);
					}else
					{
						nDelay =	Math.min(1000, Math.max(mnMaxDelay, getShortSpitTime()));
						Delay(nDelay, false);
				 		Log.v("", "Playtext  " + nDelay + "  "+ strToPlay);
					}
					
				}				
				 
			} else
			{
				if (mOnPlayEnpty != null)
					mOnPlayEnpty.OnEmpty();
				
				// An idle round adds 600 ms to the total, and the total is cleared once it passes
				// 800, so the next spoken text is not held at 10 ms pauses.
				Delay(600, true);
				if (mnTotalDelayTime > 800)
					ResetDelay();
			 }
			 
				isNotPlay = true;
			 }
			
		}	
		
	}
	
	/**
	 * A cached value of 0 means not loaded yet, so a stored 0 is read again from preferences
	 * (default 700) on each call.
	 */
	public int getLongSpitTime()
	{
		if(mLongSpit==0) 
			mLongSpit = utility.Instance().getIntPreferencesValue(null , 
					"longspit", 700);
		
		return mLongSpit;
	}
	public int getShortSpitTime()
	{
		if(mShortSpit==0)
			mShortSpit = utility.Instance().getIntPreferencesValue(null , 
					"shortspit", 500);
		
		return mShortSpit;
	}
	
	public void setLongSpitTime(int nLongSpitTime)
	{
		mLongSpit = Math.max(nLongSpitTime, 200);
		utility.Instance().SaveIntPreference(null , "longspit", mLongSpit);
	}
	
	public void setShortSpitTime(int nShortSpitTime)
	{
		// The minimum is 100 ms, so setShortSpitTime(50) stores 100; the long pause's minimum is
		// 200.
		mShortSpit = Math.max(nShortSpitTime, 100);
		utility.Instance().SaveIntPreference(null , "shortspit", mShortSpit);
	}
	
	
	
	int mLongSpit = 0;
	int mShortSpit = 0;
}
