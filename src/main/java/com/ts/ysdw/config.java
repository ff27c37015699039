/*
 * Holds app-wide settings as a lazily created singleton, mostly stored as preferences through
 * utility. On first use it picks a writable storage root and creates a fixed folder tree under it.
 * readVersionXML downloads a server version list and stores each file's version under an
 * "fVersion:" key. SaveLoadFileVersion copies that into an "LfVersion:" key, so NeedFileUpdata
 * reports an update only until the fetched version has been marked as loaded. Other members read
 * or write recording-length, display and ad-timing preferences.
 */
package com.ts.ysdw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ts.cjjz.R;
import com.melritix.ChapterReaderActivity;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class config {
	static public String s_strSdcardPath = "/mnt/sdcard/";
	static boolean sbIsInit = false;
	final String Tag = "config";
	static config _config = null;

	public static String getSdcardPath() {
		// Resolved once per process: writable external storage is used first, then /mnt/sdcard if
		// it can be listed, otherwise /sdcard/; the result always ends with a slash.
		if (!sbIsInit) {
			String sdcardstate = Environment.getExternalStorageState();
			boolean issdcardExit = sdcardstate
					.equals(android.os.Environment.MEDIA_MOUNTED);
			File sdfile = android.os.Environment.getExternalStorageDirectory();
			if (sdfile != null && sdfile.isDirectory() && sdfile.canWrite()) {
				s_strSdcardPath = sdfile.getAbsolutePath() + "/";
				utility.Log("", "s_strSdcardPath " + s_strSdcardPath);
			} else {
				File mnt = new File("/mnt/sdcard");
				if (mnt != null && mnt.listFiles() != null) {
					s_strSdcardPath = "/mnt/sdcard/";
				} else {
					s_strSdcardPath = "/sdcard/";
				}

			}
			// The flag must be set before InitDir, because InitDir calls back into getSdcardPath
			// through getSdcardDir and would otherwise recurse.
			sbIsInit = true;

			InitDir();
		}

		return s_strSdcardPath;
	}
	/**
	 * A plain file occupying the path is deleted and replaced by a directory; mkdir creates one
	 * level only, so the parent must already exist, and any failure is silently ignored.
	 */
	static void MkDir(String str)
	{
		try {
			File sdk = new File(str);
			if (sdk != null && sdk.exists()) {
				if (!sdk.isDirectory()) {
					sdk.delete();
					sdk = new File(str);
				}
			}
			if (sdk != null && (!sdk.exists() || !sdk.isDirectory())) {
				sdk.mkdir();
			}
		} catch (Exception e) {
		}		
	}
	/**
	 * Parents are listed before children because MkDir cannot create missing parent folders.
	 */
	static void InitDir()
	{
		MkDir(getSdcardDir() + "vBook");
		MkDir(getSdcardDir() + "wbts");
		MkDir(getSdcardDir() + "wbts/download");
		MkDir(getSdcardDir() + "wbts/download/txt");
		MkDir(getSdcardDir() + "wbts/download/cache");
		MkDir(getSdcardDir() + "wbts/download/umpack");
		MkDir(getSdcardDir() + "有声读物");
		MkDir(getSdcardDir() + "有声读物/download");
		MkDir(getSdcardDir() + "有声读物/download/txt");
		MkDir(getSdcardDir() + "有声读物/download/cache");
		MkDir(getSdcardDir() + "有声读物/download/umpack");
	}
	

	public static String getSdcardDir() {
		return getSdcardPath();
	}

	public static String getRecordPath() {
		return getSdcardPath() + "有声读物/download";
	}


	/**
	 * Returns 0 when the list was fetched and parsed, and -1 when the response is null or any step
	 * throws; entries already saved before a failure stay saved.
	 */
	public int readVersionXML(Activity ctx) {
		int nRet = -1;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities from the downloaded document
		try {
			// If the parser rejects these features the exception is ignored and parsing goes on
			// with entity expansion still turned off below.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		factory.setExpandEntityReferences(false);
		try {
			String strUrl = mainActivity.s_strServer + "/xml/version.xml";
			String strComments = null;
			httputility httpinstance = httputility.Instance();
			strComments = httpinstance.getHttpRes(strUrl, true);
			if (strComments == null) {
				return nRet;
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream stream = new ByteArrayInputStream(
					strComments.getBytes());
			Document dom = builder.parse(stream);
			Element root = dom.getDocumentElement();

			NodeList items = root.getElementsByTagName("vfile");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				String strFile = item.getAttribute("name");
				String version = item.getAttribute("version");
				// Entries with an empty name or version are skipped, so they never overwrite a
				// stored version.
				if (strFile != null && strFile.length() >= 1 && version != null
						&& version.length() >= 1) {
					SaveFileVersion(ctx, strFile, version);
				}
			}
			nRet = 0;

		} catch (Exception e) {

		}

		return nRet;

	}

	public String GetFileVersion(Context ctx, String FileName) {
		String defaultVersion = "1.0";

		return utility.Instance().getPreferencesValue(ctx,
				"fVersion:" + FileName, defaultVersion);
	}

	/**
	 * Looks the book up by province, city and name and uses its URL as the key; gives "1.0" when
	 * there is no entry or URL, but "" when the URL has never been marked as loaded.
	 */
	public String GetLoadFileVersion(Activity ctx, String strProvince,
			String strCity, String strBook) {
		String defaultVersion = "1.0";

		videodata v = RtspData.Instance().getVideoData(ctx, strProvince,
				strCity, strBook);
		if (v != null) {
			if (v.mStrUrl != null) {
				defaultVersion = GetLoadFileVersion(ctx, v.mStrUrl);
			}

		}
		return defaultVersion;

	}

	/**
	 * Defaults to "", unlike GetFileVersion's "1.0", so a file never loaded always differs from
	 * any known version.
	 */
	public String GetLoadFileVersion(Context ctx, String FileName) {
		String defaultVersion = "";

		return utility.Instance().getPreferencesValue(ctx,
				"LfVersion:" + FileName, defaultVersion);
	}

	public void SaveFileVersion(Context ctx, String FileName, String strVersion) {
		utility.Log(Tag, "SaveFileVersion FileName:"+FileName+" version:"+strVersion);
		utility.Instance().SaveStringPreference(ctx, "fVersion:" + FileName,
				strVersion);
	}

	/**
	 * Marks the current server version as the one loaded, which makes NeedFileUpdata false until a
	 * new version is fetched.
	 */
	public void SaveLoadFileVersion(Context ctx, String FileName) {
		utility.Instance().SaveStringPreference(ctx, "LfVersion:" + FileName,
				GetFileVersion(ctx, FileName));
	}

	boolean NeedFileUpdata(Context ctx, String FileName) {
		String loadVersion = GetLoadFileVersion(ctx, FileName);

		// Example: nothing loaded gives "", which does not end with "1.0", so an update is needed;
		// after SaveLoadFileVersion both hold "1.0" and the result is false.
		if (loadVersion.endsWith(GetFileVersion(ctx, FileName))) {
			return false;
		} else {
			return true;
		}
	}


	TextView mText = null;
	SeekBar mSeekBar = null;

	/**
	 * Builds the dialog each time it is called; the fields keep the latest text view and seek bar
	 * so the listeners can reach them.
	 */
	void setSecondForShot(final Activity activity) {
		{
			ViewGroup testLayout = (ViewGroup) activity
					.getLayoutInflater().inflate(R.layout.secondshot, null);
			mText = (TextView) testLayout.findViewById(R.id.text);
			mSeekBar = (SeekBar) testLayout.findViewById(R.id.seek);

			if (mText != null) {
				mText.setText("实时录象" + getTimeForSecondShot(activity) + "秒后自动停止.");
			}
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
					if (mSeekBar != null) {
						// Dragging below 2 snaps back to 2 when the touch ends, matching the lower
						// bound in getTimeForSecondShot.
						if (mSeekBar.getProgress() <= 2) {
							mSeekBar.setProgress(2);
						}
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (mText != null) {
						mText.setText("实时录象"
								+ progress + "秒后自动停止.");
					}
				}
			});
			mSeekBar.setProgress(getTimeForSecondShot(activity));

			new AlertDialog.Builder(activity)
					.setTitle("设置秒拍的时间")
					.setView(testLayout)
					.setPositiveButton("ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The chosen value is stored both in the field and in the
									// preference, so later reads skip the preference lookup.
									mTimeForSecondShot = mSeekBar.getProgress();
									utility.Instance().SaveIntPreference(
											activity,
											"secondforshot",
											mTimeForSecondShot);

								}
							}).show();
		}
	}

	/**
	 * Holds -1 until loaded from preferences on first use.
	 */
	int mTimeForSecondShot = -1;

	int getTimeForSecondShot(Activity ctx) {
		if (mTimeForSecondShot == -1) {
			mTimeForSecondShot = utility.Instance().getIntPreferencesValue(ctx,
					"secondforshot", 10);

		}
		// Clamped to 2..199 on every call; a stored 500 gives 199, and 0 gives 2.
		mTimeForSecondShot = Math.max(mTimeForSecondShot, 2);
		mTimeForSecondShot = Math.min(mTimeForSecondShot, 199);

		return mTimeForSecondShot;
	}
	
	boolean IsNeedShowInWxcs(Activity ctx)
	{
		int showmode= utility.Instance().getIntPreferencesValue(
				ctx, "showyoumimod", 0x1);
		// Only bit 0x0010 is tested; the default 0x1 leaves it clear, so the result is false
		// unless the preference sets that bit.
		return (showmode&0x0010)!=0;
	}
	public boolean IsShowQQ(Activity ctx){
		int showqqtimes= utility.Instance().getIntPreferencesValue(
				ctx, "showqqtimes", 0);
		
		// The last two digits of the current millisecond time act as a number from 0 to 99, so
		// showqqtimes works like a percentage: 30 returns true for about 30 of every 100
		// milliseconds.
		int randNum = (int)Math.abs(System.currentTimeMillis()%100);
		if(randNum<showqqtimes)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public int getShowQQTimes(Activity ctx){
		int showqqtimes= utility.Instance().getIntPreferencesValue(ctx, "showqqtimes", 0);
		return showqqtimes;
	}
	
	
	boolean IsNeedShowUnder(Activity ctx)
	{
		return false;
		
	}

	public void SaveClickAd(Activity ctx)
	{
		{
			double nRand = utility.VERSION;
			// Stored as whole seconds since the epoch, the same unit IsClickAdTimeOut compares
			// against.
			int time = (int)(System.currentTimeMillis()/1000);
			utility.Instance().SaveIntPreference(ctx, "LastClickTime",  time);
		}

	}
	boolean IsClickAdTimeOut(Activity ctx)
	{
		{
			int nFreeTime= utility.Instance().getIntPreferencesValue(
					ctx, "freeday", 10);
			
			int nLastTime= utility.Instance().getIntPreferencesValue(
					ctx, "LastClickTime", 0);
			
			int time = (int)(System.currentTimeMillis()/1000);
			int tc = Math.abs(time-nLastTime);
			// freeday is multiplied by 3600 seconds; the default 10 allows 36000 seconds. With no
			// saved click, LastClickTime is 0, so the gap is huge and the result is true.
			if(tc>nFreeTime*3600)
			{
				return true;
			}
		}

		return false;
		
	}
	static public void setAutoStop(boolean b)
	{
		// The key is spelled "aotostop" here and in IsAutoStop, and both must keep the same
		// spelling.
		utility.Instance().SaveBoolPreference(null, "aotostop", b);
	}
	static public boolean IsAutoStop()
	{
		return utility.Instance().getBoolPreferencesValue(null, "aotostop", false);
	}
	
	static public boolean isLoopFav(){
		return utility.Instance().getBoolPreferencesValue(null, "isloopfav", false);
	}
	static public void SaveLoopFav(boolean b)
	{
		utility.Instance().SaveBoolPreference(null, "isloopfav", b);
	}
	
	/**
	 * With no activity given, the main activity is tried first and then the reader activity; with
	 * neither available the answer is false.
	 */
	public boolean IsFourceShowQQ(Activity ctx){
		if(ctx==null)
		{
			ctx=mainActivity.s_MainActivity;
			if(ctx==null)
				ctx=ChapterReaderActivity.s_MainActivity;
		}
		if(ctx==null)
			return false;
		
		int showqqtimes= utility.Instance().getIntPreferencesValue(ctx, "showqqtimes", 0);
		// True when the stored value has reached the app's version code.
		if(showqqtimes>=mainActivity.sVersionCode){
			return true;
		}
		else
		{
			return false;
		}
	}
	

	/**
	 * Created on the first call and reused afterwards, so version and recording-time fields are
	 * shared by all callers.
	 */
	public static config Instance() {
		if (_config == null) {
			_config = new config();
		}
		return _config;
	} 

}
