// Stand-in for the audiobook catalogue service (host api.audiobook.example) that com.ui.Doudoures
// calls: SOAP POSTs to /albumservice/TingShuService.asmx naming one of GetItemFromNew,
// GetItemFromHot, GetItemByParetCode, GetItemByCode, GetItemBySearch, GetKeyword, answered with a
// JSON array inside <FunResult>. Each answer is computed from the sample catalogue in
// stubs/server/data/audiobook (items.txt: categories and books; episodes.txt). Episode n of book c
// and its cover are the file service's files media/c/n.mp3 and media/c/cover.png (host files.example).
package stubserver;

import static stubserver.StubServer.quote;
import static stubserver.StubServer.xml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudiobookService implements HttpHandler {
	static final String MEDIA = "http://files.example/media/";
	static final Pattern FUNCTION = Pattern.compile("Body>\\s*<(\\w+)");
	static final Pattern PARAM = Pattern.compile("<(\\w+)[^>]*>([^<]*)</\\1>");
	static final Pattern CHAR_REF = Pattern.compile("&#(\\d+);");
	final File mDir;
	final File mMedia;

	/** A category (Flag 0) or a book of items.txt. */
	static class Item {
		String code, parent, flag, name, broadcaster, author, status, upTime, remark;
		int popular;
		List<String> episodes = new ArrayList<String>();
	}

	public AudiobookService(File dir, File media) {
		mDir = dir;
		mMedia = media;
	}

	public void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher f = FUNCTION.matcher(body);
		String fun = f.find() ? f.group(1) : "";
		Map<String, String> param = new HashMap<String, String>();
		Matcher p = PARAM.matcher(body);
		while (p.find())
			param.put(p.group(1), unescape(p.group(2)));
		String json = answer(fun, param, load());
		if (json == null) {
			StubServer.send(ex, 500, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
					+ "<faultcode>soap:Client</faultcode><faultstring>unknown function " + xml(fun) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
			return;
		}
		String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + fun + "Response xmlns=\"http://www.audiobook.example/\"><" + fun + "Result>" + xml(json) + "</" + fun + "Result></"
				+ fun + "Response></soap:Body></soap:Envelope>";
		StubServer.send(ex, 200, reply.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
	}

	/** The JSON array answering the function, or null for a function the service lacks. */
	String answer(String fun, Map<String, String> param, Map<String, Item> items) {
		int num = param.containsKey("num") ? Integer.parseInt(param.get("num")) : Integer.MAX_VALUE;
		List<Item> found = new ArrayList<Item>();
		if (fun.equals("GetItemFromNew") || fun.equals("GetItemFromHot")) {
			// albumId "0" is the whole catalogue, else a category's books at any depth
			for (Item item : items.values())
				if (!item.flag.equals("0") && isUnder(item, param.get("albumId"), items))
					found.add(item);
			final boolean hot = fun.equals("GetItemFromHot");
			Collections.sort(found, new Comparator<Item>() {
				public int compare(Item a, Item b) {
					return hot ? b.popular - a.popular : b.upTime.compareTo(a.upTime);
				}
			});
		} else if (fun.equals("GetItemByParetCode")) {
			Item book = items.get(param.get("Code"));
			if (book != null && !book.flag.equals("0"))
				return episodes(book);
			for (Item item : items.values())
				if (item.parent.equals(param.get("Code")))
					found.add(item);
		} else if (fun.equals("GetItemByCode")) {
			if (items.containsKey(param.get("Code")))
				found.add(items.get(param.get("Code")));
		} else if (fun.equals("GetItemBySearch")) {
			String word = param.get("keyword");
			for (Item item : items.values())
				if (!item.flag.equals("0") && (item.name.contains(word) || item.author.contains(word) || item.broadcaster.contains(word)))
					found.add(item);
		} else if (fun.equals("GetKeyword")) {
			// the keywords are the names of the most popular books
			StringBuilder keys = new StringBuilder();
			for (Item item : items.values())
				if (!item.flag.equals("0"))
					found.add(item);
			Collections.sort(found, new Comparator<Item>() {
				public int compare(Item a, Item b) {
					return b.popular - a.popular;
				}
			});
			for (Item item : found.subList(0, Math.min(num, found.size())))
				keys.append(keys.length() == 0 ? "" : ",").append("{\"Key\":").append(quote(item.name)).append("}");
			return "[" + keys + "]";
		} else {
			return null;
		}
		StringBuilder json = new StringBuilder();
		for (Item item : found.subList(0, Math.min(num, found.size())))
			json.append(json.length() == 0 ? "" : ",").append(item(item, items));
		return "[" + json + "]";
	}

	static boolean isUnder(Item item, String code, Map<String, Item> items) {
		if (code == null || code.equals("0"))
			return true;
		for (Item up = item; up != null; up = items.get(up.parent))
			if (up.parent.equals(code))
				return true;
		return false;
	}

	/** A category or book: a book of Flag 1 gives its media folder, where episode n is n.mp3. */
	String item(Item item, Map<String, Item> items) {
		int counts = item.episodes.size();
		if (item.flag.equals("0"))
			for (Item child : items.values())
				counts += child.parent.equals(item.code) ? 1 : 0;
		String cover = new File(mMedia, item.code + "/cover.png").isFile() ? MEDIA + item.code + "/cover.png" : "";
		return "{\"Code\":" + quote(item.code) + ",\"Name\":" + quote(item.name) + ",\"Flag\":" + quote(item.flag)
				+ ",\"Counts\":" + counts + ",\"Popular\":" + item.popular + ",\"Broadcaster\":" + quote(item.broadcaster)
				+ ",\"Author\":" + quote(item.author) + ",\"Status\":" + quote(item.status) + ",\"UpTime\":" + quote(item.upTime)
				+ ",\"Remark\":" + quote(item.remark) + ",\"Cover\":" + quote(cover)
				+ ",\"DownUrl\":" + quote(item.flag.equals("1") ? MEDIA + item.code : "") + "}";
	}

	static String episodes(Item book) {
		StringBuilder json = new StringBuilder();
		for (int n = 1; n <= book.episodes.size(); n++)
			json.append(n == 1 ? "" : ",").append("{\"Code\":").append(quote(book.code + "-" + n)).append(",\"Name\":")
					.append(quote(book.episodes.get(n - 1))).append(",\"Broadcaster\":").append(quote(book.broadcaster))
					.append(",\"DownUrl\":").append(quote(MEDIA + book.code + "/" + n + ".mp3")).append("}");
		return "[" + json + "]";
	}

	/** The catalogue, by code in file order. */
	Map<String, Item> load() throws IOException {
		Map<String, Item> items = new LinkedHashMap<String, Item>();
		for (String[] f : rows("items.txt")) {
			Item item = new Item();
			item.code = f[0];
			item.parent = f[1];
			item.flag = f[2];
			item.name = f[3];
			item.broadcaster = f[4];
			item.author = f[5];
			item.status = f[6];
			item.upTime = f[7];
			item.popular = Integer.parseInt(f[8]);
			item.remark = f[9];
			items.put(item.code, item);
		}
		for (String[] f : rows("episodes.txt"))
			items.get(f[0]).episodes.add(f[1]);
		return items;
	}

	List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(mDir, name).toPath(), StandardCharsets.UTF_8))
			if (!line.isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		return rows;
	}

	/** The client writes every non-ASCII or markup character of a value as a numeric reference. */
	static String unescape(String s) {
		Matcher m = CHAR_REF.matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find())
			m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
		m.appendTail(out);
		return out.toString();
	}
}
