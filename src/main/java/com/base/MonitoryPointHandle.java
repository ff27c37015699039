package com.base;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a city's camera list: each "monitorypoint" element with "name" and "rtsp"
 * children becomes a MonitoryPointBean in monitorypoint_list. Names are matched on qName, which
 * parsers give with or without namespace processing.
 */
public class MonitoryPointHandle extends DefaultHandler {
	public List<MonitoryPointBean> monitorypoint_list = new ArrayList<MonitoryPointBean>();
	private MonitoryPointBean mCurPoint = null;
	private final String node_tag = "monitorypoint";
	StringBuffer readData = new StringBuffer();

	@Override
	public void startDocument() throws SAXException {
		// Parsing again with the same handler starts a fresh list rather than appending to the old
		// one.
		monitorypoint_list = new ArrayList<MonitoryPointBean>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals(node_tag)) {
			mCurPoint = new MonitoryPointBean();
		}
		// Text is gathered per element. Clearing it at each start and end keeps a parent's text
		// from leaking into a child's value.
		readData.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node over several calls, so the pieces are appended.
		readData.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (mCurPoint != null) {
			if (qName.equals("name")) {
				mCurPoint.name = readData.toString().trim();
			} else if (qName.equals("rtsp")) {
				mCurPoint.rtsp = readData.toString().trim();
			} else if (qName.equals(node_tag)) {
				monitorypoint_list.add(mCurPoint);
				mCurPoint = null;
			}
		}
		readData.setLength(0);
	}
}
