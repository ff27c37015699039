// Stand-in for the web novel service (host api.easou.com, read by com.base.EsouParser) and its
// chapter download address (td.do on port 8080, EsouParser's cjjz.tdserver setting). It answers
// from the sample catalogue stubs/server/data/novel/catalogue.txt:
//   /api/android/search.m       books of the category "word" (with attb=2), else books whose name
//                               or author holds "word"; page "pageId" of "count" items
//   /api/android/chapter_list.m chapters of book "nid", page "pageId" of "count"
//   /api/android/chapter.m      chapter "sort" of book "nid", its paragraphs joined by <br/>
//   /td.do                      chapters "from".."to" of book "id" joined into one text
// The XML holds the elements that EsouTitleHandle, EsouChaterHandle and EsouChaterDataHandle read.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NovelService implements HttpHandler {
	static class Book {
		String[] f; // nid, gid, name, author, category, status, last_time, desc
		List<String> names = new ArrayList<String>();
		List<List<String>> texts = new ArrayList<List<String>>();
	}

	final List<Book> mBooks = new ArrayList<Book>();

	public NovelService(File catalogue) throws IOException {
		Book book = null;
		for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("book|")) {
				book = new Book();
				book.f = line.substring(5).split("\\|");
				mBooks.add(book);
			} else if (line.startsWith("== ") && book != null) {
				book.names.add(line.substring(3));
				book.texts.add(new ArrayList<String>());
			} else if (!line.startsWith("#") && line.length() > 0 && book != null && book.texts.size() > 0) {
				book.texts.get(book.texts.size() - 1).add(line);
			}
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StubServer.query(ex);
		if (path.endsWith("/search.m"))
			sendXml(ex, search(q));
		else if (path.endsWith("/chapter_list.m"))
			sendXml(ex, chapterList(q));
		else if (path.endsWith("/chapter.m"))
			sendXml(ex, chapter(q));
		else if (path.equals("/td.do"))
			download(ex, q);
		else
			StubServer.send(ex, 404, "not found: " + path);
	}

	String search(Map<String, String> q) {
		String word = value(q, "word");
		boolean category = "2".equals(q.get("attb"));
		List<Book> found = new ArrayList<Book>();
		for (Book b : mBooks)
			if (word.length() > 0 && (category ? b.f[4].equals(word) : b.f[2].contains(word) || b.f[3].contains(word)))
				found.add(b);
		StringBuilder xml = head(true).append("<total>").append(found.size()).append("</total><items>");
		int count = number(q, "count", 20);
		int from = (number(q, "pageId", 1) - 1) * count;
		for (int i = Math.max(0, from); i < Math.min(found.size(), from + count); i++) {
			Book b = found.get(i);
			xml.append("<item>");
			element(xml, "nid", b.f[0]);
			element(xml, "gid", b.f[1]);
			element(xml, "name", b.f[2]);
			element(xml, "author", b.f[3]);
			element(xml, "category", b.f[4]);
			element(xml, "status", b.f[5]);
			element(xml, "last_time", b.f[6]);
			element(xml, "chapter_count", "" + b.names.size());
			element(xml, "desc", b.f[7]);
			xml.append("</item>");
		}
		return xml.append("</items></result>").toString();
	}

	String chapterList(Map<String, String> q) {
		Book b = book(value(q, "nid"));
		if (b == null)
			return head(false).append("</result>").toString();
		StringBuilder xml = head(true).append("<nid>").append(b.f[0]).append("</nid><gid>").append(b.f[1])
				.append("</gid><total>").append(b.names.size()).append("</total><chapters>");
		int count = number(q, "count", 20);
		int from = (number(q, "pageId", 1) - 1) * count;
		for (int i = Math.max(0, from); i < Math.min(b.names.size(), from + count); i++) {
			xml.append("<chapter>");
			element(xml, "chapter_name", b.names.get(i));
			element(xml, "sort", "" + (i + 1));
			element(xml, "ctype", "0");
			xml.append("</chapter>");
		}
		return xml.append("</chapters></result>").toString();
	}

	String chapter(Map<String, String> q) {
		Book b = book(value(q, "nid"));
		int sort = number(q, "sort", 0);
		if (b == null || sort < 1 || sort > b.names.size())
			return head(false).append("</result>").toString();
		StringBuilder xml = head(true).append("<item>");
		element(xml, "chapter_name", b.names.get(sort - 1));
		element(xml, "sort", "" + sort);
		element(xml, "ctype", "0");
		element(xml, "content", String.join("<br/>", b.texts.get(sort - 1)));
		element(xml, "nid", b.f[0]);
		element(xml, "gid", b.f[1]);
		element(xml, "name", b.f[2]);
		element(xml, "time", b.f[6]);
		element(xml, "chapter_count", "" + b.names.size());
		return xml.append("</item></result>").toString();
	}

	void download(HttpExchange ex, Map<String, String> q) throws IOException {
		Book b = book(value(q, "id"));
		if (b == null) {
			StubServer.send(ex, 404, "no book " + q.get("id"));
			return;
		}
		StringBuilder text = new StringBuilder(b.f[2]).append("\r\n\r\n");
		int to = Math.min(b.names.size(), number(q, "to", b.names.size()));
		for (int i = Math.max(1, number(q, "from", 1)); i <= to; i++) {
			text.append(b.names.get(i - 1)).append("\r\n");
			for (String line : b.texts.get(i - 1))
				text.append(line).append("\r\n");
			text.append("\r\n");
		}
		StubServer.send(ex, 200, text.toString().getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	Book book(String nid) {
		for (Book b : mBooks)
			if (b.f[0].equals(nid))
				return b;
		return null;
	}

	static String value(Map<String, String> q, String name) {
		String v = q.get(name);
		return v == null ? "" : v.trim();
	}

	static int number(Map<String, String> q, String name, int def) {
		try {
			return Integer.parseInt(value(q, name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static StringBuilder head(boolean success) {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result><success>").append(success)
				.append("</success>");
	}

	static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>').append(StubServer.xml(text))
				.append("</").append(name).append('>');
	}

	static void sendXml(HttpExchange ex, String xml) throws IOException {
		StubServer.send(ex, 200, xml.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
	}
}
