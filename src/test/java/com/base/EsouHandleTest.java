package com.base;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

// Novel search results and chapter lists are read from the server's XML by these handlers.
@RunWith(RobolectricTestRunner.class)
public class EsouHandleTest {

	static void parse(String xml, DefaultHandler handler) throws Exception {
		// EsouParser uses the platform's default factory, which on Android is namespace aware.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		// Parsing is synchronous, so the handler holds its results when parse returns.
		reader.parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void searchResultsBecomeTitles() throws Exception {
		EsouTitleHandle handler = new EsouTitleHandle();
		// The first item tests lenient numbers: " 34 " reads 34 and "abc" reads 0. The second
		// leaves author and the counts out.
		parse("<result><success>true</success><items>"
				+ "<item><name>书名一</name><author>作者</author><gid>12</gid><nid> 34 </nid>"
				+ "<chapter_count>abc</chapter_count><status>1</status></item>"
				+ "<item><name>书名二</name><gid>5</gid></item></items></result>", handler);
		List<EsuoTitle> titles = handler.mEsuoTitles;
		assertEquals(2, titles.size());
		assertEquals("书名一", titles.get(0).name);
		assertEquals("作者", titles.get(0).author);
		assertEquals(12, titles.get(0).gid);
		assertEquals(34, titles.get(0).nid);
		assertEquals(0, titles.get(0).chapter_count);
		assertEquals(1, titles.get(0).status);
		assertEquals("书名二", titles.get(1).name);
		// Missing fields do not stop an item from being listed.
		assertEquals(5, titles.get(1).gid);
	}

	@Test
	public void chapterListKeepsOrderAndSort() throws Exception {
		EsouChaterHandle handler = new EsouChaterHandle();
		// The second chapter has no ctype, so only the first one's is checked.
		parse("<result><chapters><chapter><chapter_name>第一章</chapter_name><sort>1</sort><ctype>0</ctype></chapter>"
				+ "<chapter><chapter_name>第二章</chapter_name><sort>2</sort></chapter></chapters></result>", handler);
		assertEquals(2, handler.mEsuoChapters.size());
		assertEquals("第一章", handler.mEsuoChapters.get(0).chapter_name);
		// ctype stays a string, while sort is read as a number.
		assertEquals("0", handler.mEsuoChapters.get(0).ctype);
		assertEquals(2, handler.mEsuoChapters.get(1).sort);
	}
}
