/*
 * Fills a single chapter record from a chapter-content XML response, as a SAX content handler.
 * startElement records the element's local name and marks it open, characters collects the trimmed
 * text, and endElement copies that text into the matching field of mCurChapterData before clearing
 * the buffer. One record is created in the constructor and every matching element writes into it,
 * so a response with several chapters leaves the values of the last ones seen. EsouParser reads
 * mCurChapterData after parse returns.
 */
package com.base;

import android.util.Log;

import com.zalratec.HtmlTransfer;
import com.ui.ChapterReadView;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EsouChaterDataHandle  extends DefaultHandler {
	
	public class EsuoChaterItem{
		public String chapter_name="";//章节名
		public int sort=0;//章节序号
		public int nid=0;
		int gid=0;
		public String name="";//小说名
		public int time=0;//更新时间
		public int chapter_count=0;
		public String content="";
		public String ctype="";
	}
	
	public EsuoChaterItem mCurChapterData=null;

	private String nodeName = null;// 当前节点名称
	private final String node_tag = "item";// 条目节点标签

	private String[] MonitoryPointDetail;
	
	StringBuffer readData;
	private int item_count;
	private boolean isElementOpen;

	public EsouChaterDataHandle() {
		mCurChapterData=new EsuoChaterItem();
		readData = new StringBuffer();
		item_count = -1;
		isElementOpen = false;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each chunk is trimmed before it is appended, so whitespace-only chunks vanish. When the
		// parser splits one text node into several chunks, the spaces at each split are lost.
		String s = new String(ch, start, length).trim();
		if (s.length() == 0) {
			return;
		}
		readData.append(s);
	}

	@Override
	public void endDocument() throws SAXException {
		
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String valueString = readData.toString();
		// isElementOpen is true only between a start tag and the first end tag after it, so only
		// leaf elements assign text. For <item><sort>24</sort></item>, the sort end tag sets sort
		// to 24; the item end tag then finds the flag false and assigns nothing.
		if( mCurChapterData != null && isElementOpen ){
			if (nodeName.equals("chapter_name")) {
				mCurChapterData.chapter_name = valueString;
			}else if (nodeName.equals("chapter_count")) {
				mCurChapterData.chapter_count = baseutil.getStr2Int(valueString,0);
			}else if (nodeName.equals("ctype")) {
				mCurChapterData.ctype = valueString;
			}else if (nodeName.equals("sort")) {
				mCurChapterData.sort = baseutil.getStr2Int(valueString,0);
			}else if (nodeName.equals("content")&&valueString.length()>0) {	
				if(ChapterReadView.mbUsingTxtReader && mCurChapterData!=null )//txt模式
				{
					mCurChapterData.content =valueString.replace("<br/>", "\n");
					if( mCurChapterData.content != null)
					{
						mCurChapterData.content=HtmlTransfer.HtmlTransfer(mCurChapterData.content);
					}
				}
				else{
					mCurChapterData.content =valueString;
				}
			}else if (nodeName.equals("gid")) {
				mCurChapterData.gid = baseutil.getStr2Int(valueString,0);
			}else if (nodeName.equals("nid")) {
				mCurChapterData.nid = baseutil.getStr2Int(valueString,0);
			}else if (nodeName.equals("time")) {
				mCurChapterData.time = baseutil.getStr2Int(valueString,0);
			}
		}
			
		nodeName = localName;
		isElementOpen = false;
		// The buffer is cleared on every end tag so that one element's text cannot leak into the
		// next element's value.
		readData.setLength(0);
		Log.v("", "nodeName:" + nodeName + " value:" + valueString);
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		isElementOpen = true;
		nodeName = localName;
	}
}
