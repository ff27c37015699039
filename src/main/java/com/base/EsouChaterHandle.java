/*
 * Collects chapter-list entries (name, sort number, type) from a chapter-list XML response into
 * mEsuoChapters, as a SAX content handler. startDocument creates the list and each chapter start
 * tag opens a new entry. Leaf elements inside that entry fill its fields in endElement, and the
 * chapter end tag appends the entry and drops it. Leaf elements outside any chapter are ignored
 * because no entry is open. mEsuoChapters is null until parsing begins, so it must be read only
 * after parse.
 */
package com.base;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EsouChaterHandle  extends DefaultHandler {
	
	public class EsuoChater{
		public String chapter_name="";//章节名
		public int sort=0;//章节序号
		public String ctype="";
	}
	
	
	public List<EsuoChater> mEsuoChapters=new ArrayList<EsuoChater>();
	private EsuoChater mCurChapter=null;

	public int nid=0;
	public int gid=0;
	private String nodeName = null;// 当前节点名称
	private final String node_tag = "item";// 条目节点标签

	private String[] MonitoryPointDetail;
	
	StringBuffer readData;
	private int item_count;
	private boolean isElementOpen;

	public EsouChaterHandle() {
		mCurChapter=null;
		readData = new StringBuffer();
		item_count = -1;
		isElementOpen = false;
		mEsuoChapters=null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String s = new String(ch, start, length).trim();
		if (s.length() == 0) {
			return;
		}
		readData.append(s);
	}

	@Override
	public void endDocument() throws SAXException {
		if( mEsuoChapters != null)
		{
			// item_count ends up equal to the number of chapters appended.
			item_count = mEsuoChapters.size();
		}
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String valueString = readData.toString();
		// Same open-flag rule as the single-chapter handler: only the first end tag after a start
		// tag assigns text, so end tags of container elements change nothing.
		if( mCurChapter != null && isElementOpen ){
			if (nodeName.equals("chapter_name")) {
				mCurChapter.chapter_name = valueString;
			}else if (nodeName.equals("ctype")) {
				mCurChapter.ctype = valueString;
			}else if (nodeName.equals("sort")) {
				mCurChapter.sort = baseutil.getStr2Int(valueString,0);
			}
		}
			
		// The append comes after the field step, so a chapter element with no children is still
		// added with its defaults: empty name and sort 0.
		if(localName.equals("chapter")&& mCurChapter!=null )
		{
			mEsuoChapters.add(mCurChapter);
			mCurChapter=null;
		}
		
		nodeName = localName;
		isElementOpen = false;
		readData.setLength(0);
		Log.v("", "nodeName:" + nodeName + " value:" + valueString);
	}

	@Override
	public void startDocument() throws SAXException {
		mEsuoChapters=new ArrayList<EsouChaterHandle.EsuoChater>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(localName.equals("chapter"))
		{
			mCurChapter=new EsuoChater();
		}
		isElementOpen = true;
		nodeName = localName;
	}
}
