/*
 * Builds search, chapter-list, chapter-content and download URLs for the remote novel API, fetches
 * them, and hands the XML to the SAX handlers in this package. Chapter-list and chapter-content
 * requests go through getHttpRes. It serves a zipped copy from the cache directory under the
 * record path when that copy looks valid, and otherwise downloads the response and stores it. The
 * retrying Init methods switch to forced downloads after two attempts, and title searches always
 * go to the network. ClearCache and initDir keep the cache directory present and pruned to its
 * newest files, and one shared instance is reached through Instance().
 */
package com.base;

import android.app.Activity;

import com.cellcom.MD5;
import com.ts.ysdw.config;
import com.ts.ysdw.httputility;
import com.ts.ysdw.utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EsouParser {
	final String mBaseTitleUrl = "http://api.easou.com/api/android/search.m?cid=eef_";
	final String mStrEsID = "&esid=ESID_PLACEHOLDER";
	/**
	 * The download host is read from the cjjz.tdserver system property, with a built-in fallback.
	 */
	final String mBaseDownload=System.getProperty("cjjz.tdserver", "http://203.0.113.10:8080")+"/td.do?";
	final String mDownloadbuttom = "&nn=%25E5%25A5%2587%25E6%259C%25AF%25E8%2589%25B2%25E5%258C%25BB&t=1357&wver=a&button2=%E4%B8%8B%E8%BD%BD";
	/**
	 * Orders files newest first: a negative difference (o1 older) returns 1, which places o1 after
	 * o2.
	 */
	static class CompratorByLastModified implements Comparator {
		public int compare(Object o1, Object o2) {
			File file1 = (File) o1;
			File file2 = (File) o2;
			long diff = file1.lastModified() - file2.lastModified();
			if (diff < 0)
				return 1;
			else if (diff == 0)
				return 0;
			else
				return -1;
		}
		

		public boolean equals(Object obj) {
			return true;
		}
	}

	// 对外公开
	public class EsHeadInfo {
		/**
		 * mStrTitle is the display label; mStrUrl is already URL-encoded and goes straight into
		 * the word parameter in getTitleUrl.
		 */
		public String mStrTitle = "";
		public String mStrUrl = "";

		EsHeadInfo(String strTitle, String strUrl) {
			mStrTitle = strTitle;
			mStrUrl = strUrl;
		}
	}

	static EsouParser _instance = null;

	/**
	 * Creates the single shared parser lazily, on the first call.
	 */
	public static EsouParser Instance() {
		if (_instance == null) {
			_instance = new EsouParser();
		}
		return _instance;
	}

	/**
	 * mbIsClean is set once a prune has run, after which ClearCache returns at once. MAXCACHE is
	 * the file count that triggers pruning.
	 */
	boolean mbIsClean=false;
	int MAXCACHE=80;
	List<EsHeadInfo> mEsHeadInfos = new ArrayList<EsouParser.EsHeadInfo>();

	void EsouParser() {
		intiHeadInfo();
	}

	public String getChapterDataUrl(int nChapterNum, int id){
		String strUrl = "http://api.easou.com/api/android/chapter.m?cid=eef_";
		strUrl += "&nid=" + id;
		strUrl += "&sort=" + nChapterNum;
		strUrl += mStrEsID;
		return strUrl;
	}
	
	/**
	 * Tries up to five times and stops at the first result with non-empty content. Attempts 0 and
	 * 1 may use the cache; attempts 2 to 4 force a download. If every attempt fails, the last
	 * result is returned, which may be null or have empty content.
	 */
	public EsouChaterDataHandle.EsuoChaterItem InitEsouChaterData(Activity ctx, String strUrl){
		EsouChaterDataHandle.EsuoChaterItem dataChaterItem = null;
		for(int i = 0;i < 5;i++){
			boolean bIsForce=false;
			if( i >= 2 )
			{
				bIsForce=true;
			}
			dataChaterItem = _InitEsouChaterData(ctx, strUrl,bIsForce);
			if( dataChaterItem != null ){
				if(dataChaterItem.content!=null && dataChaterItem.content.length()>0 )
				{
					break;
				}
			}
		}
		return dataChaterItem;
	}
	public EsouChaterDataHandle.EsuoChaterItem _InitEsouChaterData(Activity ctx, String strUrl,boolean bIsForce) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		EsouChaterDataHandle.EsuoChaterItem mCurChapterData=null;
		try {
			// A null URL falls back to a fixed sample chapter request.
			if(strUrl==null)
				strUrl="http://api.easou.com/api/android/chapter.m?cid=eef_&nid=4159568&sort=24&esid=ESID_PLACEHOLDER_2";
			
			String strRes=null;
			strRes = getHttpRes(strUrl,bIsForce);
			
			factory.newDocumentBuilder();
			// If getHttpRes returned null, StringReader throws here, and the catch makes the
			// method return null, as it does for any parse error.
			StringReader sr = new StringReader(strRes);
			InputSource isrc = new InputSource(sr);
			SAXParserFactory sfactory = SAXParserFactory.newInstance();
			sfactory.setNamespaceAware(true);
			SAXParser sParser = sfactory.newSAXParser();
			XMLReader xmLreader = sParser.getXMLReader();
			EsouChaterDataHandle txtHander = new EsouChaterDataHandle();
			xmLreader.setContentHandler(txtHander);

			xmLreader.parse(isrc);
			
			// The handler's single record is returned as it is; the retry loop judges it by its
			// content.
			mCurChapterData=txtHander.mCurChapterData;
			utility.Log("",mCurChapterData.chapter_name+" sort:"+mCurChapterData.content);
				
		} catch (Exception e) {
			e.printStackTrace();
			mCurChapterData=null;
		}
		return mCurChapterData;
	}
	
	public String getChapterUrl(int nPage,int nPageCount, int id){
		String strUrl = "http://api.easou.com/api/android/chapter_list.m?cid=eef_";
		strUrl += "&nid=" + id;
		// nPage is zero-based while pageId is one-based: nPage 0 with nPageCount 20 asks for
		// pageId=1&count=20.
		strUrl += "&pageId=" + (nPage+1);
		strUrl += "&count=" + nPageCount;
		strUrl += mStrEsID;
		return strUrl;
	}
	
	/**
	 * Same retry scheme as InitEsouChaterData, but an attempt counts as a success when it returns
	 * a non-empty chapter list.
	 */
	public List<EsouChaterHandle.EsuoChater> InitEsouChater(Activity ctx,String strUrl){
		List<EsouChaterHandle.EsuoChater> mEsuoChapters=null;
		for(int i = 0;i < 5;i++){
			boolean bIsForce=false;
			if( i >= 2 )
			{
				bIsForce=true;
			}
			mEsuoChapters = _InitEsouChater(ctx, strUrl,bIsForce);
			if( mEsuoChapters != null ){
				if( mEsuoChapters.size() > 0 ){
					break;
				}
			}
		}
		return mEsuoChapters;
	}
	public List<EsouChaterHandle.EsuoChater> _InitEsouChater(Activity ctx,String strUrl, boolean bIsForce) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<EsouChaterHandle.EsuoChater> mEsuoChapters=null;
		try {
			if(strUrl==null)
				strUrl="http://api.easou.com/api/android/chapter_list.m?cid=eef_&nid=4159568&pageId=2&count=20&esid=ESID_PLACEHOLDER_2";

			String strRes=null;
			strRes = getHttpRes(strUrl,bIsForce);

			factory.newDocumentBuilder();
			StringReader sr = new StringReader(strRes);
			InputSource isrc = new InputSource(sr);
			SAXParserFactory sfactory = SAXParserFactory.newInstance();
			sfactory.setNamespaceAware(true);
			SAXParser sParser = sfactory.newSAXParser();
			XMLReader xmLreader = sParser.getXMLReader();
			EsouChaterHandle txtHander = new EsouChaterHandle();
			xmLreader.setContentHandler(txtHander);

			xmLreader.parse(isrc);
			
			// The list is taken from the handler after parse; a failure anywhere yields null, so
			// the caller retries.
			mEsuoChapters=txtHander.mEsuoChapters;
			for(int i = 0;i < mEsuoChapters.size();i++){
				EsouChaterHandle.EsuoChater info=mEsuoChapters.get(i);
				utility.Log("",info.chapter_name+" sort:"+info.sort);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			mEsuoChapters=null;
		}
		return mEsuoChapters;
	}
	public void ClearCache()
	{
		if(mbIsClean)//每次启动清一次
			return ;
		String strTmpDir = config.getRecordPath() + "/"+"cache";
		File dir=new File(strTmpDir);
		File files[] =dir.listFiles();
		// Pruning runs only at 80 or more files. The sort puts the newest first and deletion
		// starts at index 79, so 79 files remain; with 100 files, indices 79 to 99 (21 files) are
		// deleted. With fewer than 80 files, mbIsClean stays false and the check repeats on the
		// next call.
		if( files != null && files.length >= MAXCACHE)
		{
			Arrays.sort(files, new CompratorByLastModified());
			for(int i=MAXCACHE-1;i<files.length;i++)
			{
				File file=files[i];
				if( file!=null && file.isFile())
				{
					
					utility.Log("","ClearCache "+file.getName()+" time:"+ Math.abs(System.currentTimeMillis()-file.lastModified())/1000);
					file.delete();
				}
			}
			
			mbIsClean=true;
		}
	}
	
	public void initDir(){
		ClearCache();
		String strTmpDir = config.getRecordPath() + "/"+"cache";
		File file=new File(strTmpDir);
		// A plain file sitting on the cache path is deleted first. mkdir creates only the last
		// directory, so the record path must already exist.
		if( file == null || file.exists()==false || file.isFile() )
		{
			if(file.isFile())
				file.delete();
			file.mkdir();
		}
	}

	public String getStrFromZipFile(String strFileName)
	{
		FileInputStream fis;
		String res=null;
		try {
			fis = new FileInputStream(strFileName);
			ZipInputStream zis=  new ZipInputStream(new BufferedInputStream(fis));  
			ZipEntry ze; 
			// Every entry is read in full; res keeps the text of the last non-empty one, decoded
			// with the platform default charset. A missing file, an I/O error or an archive whose
			// entries are all empty yields null.
			while((ze = zis.getNextEntry()) != null){
				byte[] buffer = new byte[1024*200];
				ze.getName();
				  ByteArrayOutputStream baos = new ByteArrayOutputStream();
				  //本条目读取的总字节数
				  int total = 0;
				  int size = 0;

				  //从ZIP文件读取字节到输出流保存
				  while((size = zis.read(buffer,0,buffer.length))>0){
				  total += size;
				  baos.write(buffer,0,size);
				  }	
				  if(total>0){
					  res=baos.toString();
				  }
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return res;
	}
	public void SavetoZipfile(String httpRes, String strFileName,
			String strName) {
		if (httpRes == null)
			return;
		if (strFileName == null || strName == null)
			return;
		File file = null;
		try {
			file = new File(strFileName);
			if (file != null) {
				ZipOutputStream outZip = new ZipOutputStream(
						new FileOutputStream(strFileName));
				// The response is stored as one entry named file.txt, encoded with the platform
				// default charset. getStrFromZipFile reads entries back regardless of their names.
				ZipEntry zipEntry = new ZipEntry("file.txt");
				if (outZip != null && zipEntry != null) {
					outZip.putNextEntry(zipEntry);
					outZip.write(httpRes.getBytes());
					outZip.closeEntry();
					outZip.finish();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private String getHttpRes(String strUrl,boolean bIsForce){
		// The cache file is named by the MD5 of the URL, inside the cache directory. If hashing
		// fails, strName stays null and the cache is neither read nor written.
		String strTmpDir = config.getRecordPath() + "/" + "cache";
		String strFileName = strTmpDir;
		String strName = null;
		try {
			strName = MD5.MD5Encode(strUrl);
			strFileName += "/" + strName;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String res=null;
		// A forced request skips the cached copy, and an empty cache file is skipped too.
		if(strName!=null&&!bIsForce)
		{
			File file=new File(strFileName);
			if(file!=null&&file.isFile()&&file.length()>0)
			{
				res=getStrFromZipFile(strFileName);
				utility.Log("","getStrFromZipFile:"+(res!=null?res.length():0));
			}
		}
		// Cached bodies that look like error replies are thrown away: any body of up to 500
		// characters, one of up to 1000 containing false anywhere, and one of up to 10000
		// containing <success>false. So a 5000-character body with <success>false is fetched
		// again, while a 20000-character one is kept.
		if(res==null|| res.length()<=500)
		{
			res = null;
		}
		else if(res.length()<=1000&&res.contains("false")){
			res = null;
		}
		else if(res.length()<=10000&&res.contains("<success>false")){
			res = null;
		}
		
		if( res == null )
		{
			// A downloaded body is not put through these checks; it is stored and returned as
			// received. initDir runs before the save, so the directory exists and has been pruned.
			res=httputility.Instance().getHttpRes(strUrl,false);
			if( res == null )
			{
				res = null;
			}
			else if(strName!=null)
			{
				initDir();
				SavetoZipfile(res,strFileName,strName);
				utility.Log("","SavetoZipfile: "+strFileName);
			}
		}
		return res;
	}
	
	/**
	 * Makes up to five network attempts and stops at the first non-empty list; the cache is not
	 * used.
	 */
	public List<EsuoTitle> InitEsouTitle(Activity ctx,String strUrl){
		List<EsuoTitle> EsuoTitles=null;
		for(int i = 0;i < 5;i++){
			EsuoTitles = _InitEsouTitle(ctx, strUrl);
			if( EsuoTitles != null ){
				if( EsuoTitles.size() >= 1 ){
					break;
				}
			}
		}
		return EsuoTitles;
	}
	public List<EsuoTitle> _InitEsouTitle(Activity ctx,String strUrl) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		List<EsuoTitle> EsuoTitles=null;
		try {
			if(strUrl==null)
				strUrl="http://api.easou.com/api/android/search.m?cid=eef_&word=%E8%A8%80%E6%83%85&type=2&pageId=1&count=10&esid=ESID_PLACEHOLDER";

			String strRes=httputility.Instance().getHttpRes(strUrl,false);
		
			factory.newDocumentBuilder();
			StringReader sr = new StringReader(strRes);
			InputSource isrc = new InputSource(sr);
			SAXParserFactory sfactory = SAXParserFactory.newInstance();
			sfactory.setNamespaceAware(true);
			SAXParser sParser = sfactory.newSAXParser();
			XMLReader xmLreader = sParser.getXMLReader();
			EsouTitleHandle txtHander = new EsouTitleHandle();
			xmLreader.setContentHandler(txtHander);

			xmLreader.parse(isrc);
			
			EsuoTitles=txtHander.mEsuoTitles;
			for(int i = 0;i < EsuoTitles.size();i++){
				EsuoTitle info=EsuoTitles.get(i);
				utility.Log("",info.name+" gid:"+info.gid+" nid:"+info.nid);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			EsuoTitles=null;
		}
		return EsuoTitles;
	}
	

	public List<EsHeadInfo> getEsHeadinfos() {
		// The category list is filled lazily, and the size check keeps intiHeadInfo from appending
		// a second copy of its 23 entries.
		if (mEsHeadInfos.size() <= 0) {
			intiHeadInfo();
		}
		return mEsHeadInfos;
	}

	void intiHeadInfo() {
		mEsHeadInfos.add(new EsHeadInfo("言情", "%E8%A8%80%E6%83%85"));
		mEsHeadInfos.add(new EsHeadInfo("玄幻", "%E7%8E%84%E5%B9%BB"));
		mEsHeadInfos.add(new EsHeadInfo("都市", "%E9%83%BD%E5%B8%82"));
		mEsHeadInfos.add(new EsHeadInfo("武侠", "%E6%AD%A6%E4%BE%A0"));
		mEsHeadInfos.add(new EsHeadInfo("网游", "%E7%BD%91%E6%B8%B8"));
		mEsHeadInfos.add(new EsHeadInfo("历史", "%E5%8E%86%E5%8F%B2"));
		mEsHeadInfos.add(new EsHeadInfo("校园", "%E6%A0%A1%E5%9B%AD"));
		mEsHeadInfos.add(new EsHeadInfo("灵异", "%E7%81%B5%E5%BC%82"));
		mEsHeadInfos.add(new EsHeadInfo("科幻", "%E7%A7%91%E5%B9%BB"));
		mEsHeadInfos.add(new EsHeadInfo("剧情", "%E5%89%A7%E6%83%85"));
		mEsHeadInfos.add(new EsHeadInfo("名著", "%E5%90%8D%E8%91%97"));
		mEsHeadInfos.add(new EsHeadInfo("侦探", "%E4%BE%A6%E6%8E%A2"));
		mEsHeadInfos.add(new EsHeadInfo("经典", "%E7%BB%8F%E5%85%B8"));
		mEsHeadInfos.add(new EsHeadInfo("教育", "%E6%95%99%E8%82%B2"));
		mEsHeadInfos.add(new EsHeadInfo("财经", "%E8%B4%A2%E7%BB%8F"));
		mEsHeadInfos.add(new EsHeadInfo("健康", "%E5%81%A5%E5%BA%B7"));
		mEsHeadInfos.add(new EsHeadInfo("纪实", "%E7%BA%AA%E5%AE%9E"));
		mEsHeadInfos.add(new EsHeadInfo("短篇", "%E7%9F%AD%E7%AF%87"));
		mEsHeadInfos.add(new EsHeadInfo("耽美", "%E8%80%BD%E7%BE%8E"));
		mEsHeadInfos.add(new EsHeadInfo("哲学", "%E5%93%B2%E5%AD%A6"));
		mEsHeadInfos.add(new EsHeadInfo("笑话", "%E7%AC%91%E8%AF%9D"));
		mEsHeadInfos.add(new EsHeadInfo("诗文", "%E8%AF%97%E6%96%87"));
		mEsHeadInfos.add(new EsHeadInfo("其他", "%E5%85%B6%E4%BB%96"));
	}

	
	/**
	 * Builds a request to the configured download host, passing nFrom and nto as the from and to
	 * parameters along with id and gid, then appends the fixed button parameters.
	 */
	public String getDownLoadTxtUrl(int nFrom , int nto,int id, int gid) {
		
		String para="from="+nFrom+"&to="+nto+"&f=5&a="+"&id="+id+"&gid="+gid;
		String strUrl = mBaseDownload+para+mDownloadbuttom;
		return strUrl;
	}
		
	/**
	 * Unlike getChapterUrl, this passes nPage as pageId unchanged; it asks for 20 results per page
	 * and adds attb=2.
	 */
	public String getTitleUrl(EsHeadInfo info, int nPage) {
		String strUrl = mBaseTitleUrl + "&word=" + info.mStrUrl + "&type=2"
				+ "&pageId=" + nPage + "&count=20" + mStrEsID;
		strUrl += "&attb=2";
		return strUrl;
	}
}
