// Stand-in for the second audiobook catalogue (host api.lanren.example, com.ui.LanrenRes):
// GET /GetClientTypeResource?typeId=T lists the categories and books whose parent is T;
// GET /ClientGetBookRes?bookId=B&page=P&count=C lists episodes (P-1)*C+1 .. P*C of book B.
// Answers are JSON arrays computed from stubs/server/data/lanren/catalogue.txt; an episode's mp3
// is http://files.example/media/lanren/<book>/<n>.mp3.
package stubserver;

import static stubserver.StubServer.quote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LanrenService implements HttpHandler {
	final List<String[]> mItems = new ArrayList<String[]>();

	public LanrenService(File catalogue) throws IOException {
		for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && !line.trim().isEmpty())
				mItems.add(line.split("\\|"));
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StubServer.query(ex);
		StringBuilder json = new StringBuilder("[");
		try {
			if (path.equals("/GetClientTypeResource") && q.containsKey("typeId")) {
				for (String[] item : mItems)
					if (item[0].equals(q.get("typeId")))
						add(json, item.length > 4 ? entry(item[3], item[1], item[2], item[6], "", item[4], item[5])
								: entry(item[3], item[1], item[2], "0", "", "", "0"));
			} else if (path.equals("/ClientGetBookRes") && q.containsKey("bookId")) {
				int page = Integer.parseInt(q.get("page"));
				int count = Integer.parseInt(q.get("count"));
				for (String[] item : mItems)
					if (item[1].equals(q.get("bookId")) && item[2].equals("2") && page >= 1) {
						int total = Integer.parseInt(item[6]);
						for (int n = (page - 1) * count + 1; n <= Math.min(page * count, total); n++)
							add(json, entry(item[3] + "第" + n + "集", item[1] + "-" + n, "1", item[6],
									"http://files.example/media/lanren/" + item[1] + "/" + n + ".mp3", item[4], "0"));
					}
			} else {
				StubServer.send(ex, 404, "not found: " + path);
				return;
			}
		} catch (NumberFormatException e) {
			StubServer.send(ex, 400, "bad request: " + e.getMessage());
			return;
		}
		StubServer.send(ex, 200, json.append("]").toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	static void add(StringBuilder json, String entry) {
		if (json.length() > 1)
			json.append(',');
		json.append(entry);
	}

	static String entry(String name, String code, String flag, String counts, String url, String broadcaster, String popular) {
		return "{\"Name\":" + quote(name) + ",\"Code\":" + quote(code) + ",\"Flag\":" + quote(flag) + ",\"Counts\":" + counts
				+ ",\"DownUrl\":" + quote(url) + ",\"Broadcaster\":" + quote(broadcaster) + ",\"Popular\":" + popular + "}";
	}
}
