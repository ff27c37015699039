/*
 * Parses an XML feed with a SAX parser into a list of EsuoTitle records, one per item element.
 * startElement opens a new record on each item tag and remembers the current element name.
 * characters gathers the trimmed text, and endElement stores that text in the field named by the
 * element. endElement also adds the record to the list when item closes and clears the buffer.
 * endDocument records how many items were collected.
 */
package com.base;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EsouTitleHandle extends DefaultHandler {
	public List<EsuoTitle> mEsuoTitles=new ArrayList<EsuoTitle>();
	private EsuoTitle mCurTitle=null;
	private String nodeName = null;
	private String MonitoryPointDetail[];
	private final String node_tag="item";
	StringBuffer readData = null;

	private int item_count =  -1;

	private boolean isElementOpen = false;

	public EsouTitleHandle() {
		mCurTitle=null;
		readData= new StringBuffer();
		this.item_count = -1; 
		this.isElementOpen = false;
		// The list stays null until startDocument runs, so reading mEsuoTitles before any parse
		// gives null, not an empty list.
		mEsuoTitles=null;
	}

	// 接收文档的开始的通知。
	@Override
	public void startDocument() throws SAXException {
		mEsuoTitles=new ArrayList<EsuoTitle>();
	}

	// 接收xml文档中的起始元素标记的通知。
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals(node_tag) ) {
			this.mCurTitle = new EsuoTitle();
		}
		// A parent's end tag that follows a child's end tag finds this flag false again, so only
		// leaf elements assign their text.
		isElementOpen = true;
		nodeName = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
			// Each chunk is trimmed before appending, so text split across callbacks loses edge
			// spaces, e.g. "Jin " then "Yong" becomes "JinYong".
			String text = new String(ch, start, length).trim();
			if (text.length() != 0)
				readData.append(text);
	}

	// 接收xml文档中的结束元素标记的通知
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = readData.toString();

		// only an element that was opened since the last end tag carries a value
		if (mCurTitle != null && isElementOpen) {
			if (nodeName.equals("author")) {
				mCurTitle.author=value;
			} else if (nodeName.equals("category")) {
				mCurTitle.category=value;
			} else if (nodeName.equals("chapter_count")) {
				mCurTitle.chapter_count=baseutil.getStr2Int(value, 0);
			} else if (nodeName.equals("desc")) {
				mCurTitle.desc=value;
			} else if (nodeName.equals("gid")) {
				mCurTitle.gid=baseutil.getStr2Int(value, 0);
			} else if (nodeName.equals("last_time")) {
				mCurTitle.last_time=baseutil.getStr2Int(value, 0);
			} else if (nodeName.equals("name")) {
				mCurTitle.name=value;
			} else if (nodeName.equals("nid")) {
				mCurTitle.nid=baseutil.getStr2Int(value, 0);
			} else if (nodeName.equals("status")) {
				mCurTitle.status=baseutil.getStr2Int(value, 0);
			}
		}
		// After an item closes, mCurTitle is null, so text between items is ignored by the check
		// above.
		if ((localName.equals("item") ) && mCurTitle!=null) {
			mEsuoTitles.add(mCurTitle);
			mCurTitle=null;
		}
		nodeName = localName;
		this.isElementOpen = false;
		// Clearing on every end tag keeps one element's text from running into the next.
		readData.setLength(0);
		Log.v("", "nodeName:" + nodeName + " value:" + value);
	}

	// 接收xml文档结束的通知
	@Override
	public void endDocument() throws SAXException {
		// item_count stays -1 until a document has ended.
		if (mEsuoTitles != null)
			this.item_count = mEsuoTitles.size();
		super.endDocument();
	}
}
