// Stand-in for the app's servers, none of which can be reached here: one HTTP server on this
// machine (ports 80 and 8080) that answers for every host name in stubs/hosts. It picks the
// service by the request's Host header; each service computes its answers from the request and
// the sample catalogue in stubs/server/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
	static final Map<String, HttpHandler> SERVICES = new HashMap<String, HttpHandler>();
	static boolean sStarted = false;

	/** The sample catalogue's folder. */
	public static final File DATA = new File(System.getProperty("stubs.dir", "stubs"), "server/data");

	/** Starts the server once per JVM; a second start, from another class loader too, is a no-op. */
	public static synchronized void start() throws IOException {
		if (sStarted)
			return;
		sStarted = true;
		SERVICES.put("files.example", new FileService(new File(DATA, "files")));
		SERVICES.put("api.audiobook.example", new AudiobookService(new File(DATA, "audiobook"), new File(DATA, "files/media")));
		SERVICES.put("api.lanren.example", new LanrenService(new File(DATA, "lanren/catalogue.txt")));
		NovelService novels = new NovelService(new File(DATA, "novel/catalogue.txt"));
		SERVICES.put("api.easou.com", novels);
		SERVICES.put("localhost", novels);
		SERVICES.put("roadview.example", new CellcomService());
		SERVICES.put("video.example", new FileService(new File(DATA, "video")));
		for (int port : new int[] { 80, 8080 }) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", new HttpHandler() {
					public void handle(HttpExchange ex) throws IOException {
						String host = ex.getRequestHeaders().getFirst("Host");
						host = host == null ? "" : host.replaceAll(":\\d+$", "");
						HttpHandler service = SERVICES.get(host);
						try {
							if (service == null)
								send(ex, 404, "no service for " + host);
							else
								service.handle(ex);
						} finally {
							ex.close();
						}
					}
				});
				server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
				server.start();
			} catch (BindException e) {
				// already served: by this JVM through another class loader, or by another process
				// on this machine, whose server then answers instead
			}
		}
	}

	public static void send(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	public static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// closes after each reply: the app's raw socket reads (httputility) read until the close
		ex.getResponseHeaders().set("Connection", "close");
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head)
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** s as a JSON string literal. */
	public static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** s as XML text. */
	public static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The request's query parameters, URL-decoded as UTF-8. */
	public static Map<String, String> query(HttpExchange ex) {
		Map<String, String> map = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String pair : q.split("&")) {
				int n = pair.indexOf('=');
				if (n > 0)
					map.put(pair.substring(0, n), URLDecoder.decode(pair.substring(n + 1), StandardCharsets.UTF_8));
			}
		return map;
	}
}
