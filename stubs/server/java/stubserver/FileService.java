// Stand-in for the app's file server (host files.example, mainActivity.s_strServer): serves the
// files under stubs/server/data/files as a plain web server does, with HEAD and byte ranges
// (Range: bytes=n- or n-m). A missing "x.data" is made on the fly as a zip holding "x.<ext>",
// the packed form that httputility.getHttpRes asks for first.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileService implements HttpHandler {
	static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	final File mRoot;

	public FileService(File root) {
		mRoot = root;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File file = new File(mRoot, path);
		if (path.contains("..")) {
			StubServer.send(ex, 403, "forbidden");
		} else if (file.isFile()) {
			sendFile(ex, Files.readAllBytes(file.toPath()), type(path));
		} else if (path.endsWith(".data")) {
			byte[] zip = zipOf(file);
			if (zip == null)
				StubServer.send(ex, 404, "not found: " + path);
			else
				StubServer.send(ex, 200, zip, "application/zip");
		} else {
			StubServer.send(ex, 404, "not found: " + path);
		}
	}

	/** The zip of the one file beside "x.data" named "x.<something>", or null. */
	static byte[] zipOf(File data) throws IOException {
		String base = data.getName().substring(0, data.getName().length() - "data".length());
		File[] files = data.getParentFile() == null ? null : data.getParentFile().listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().startsWith(base) && !f.getName().endsWith(".data")) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ZipOutputStream zip = new ZipOutputStream(bytes);
					zip.putNextEntry(new ZipEntry(f.getName()));
					zip.write(Files.readAllBytes(f.toPath()));
					zip.closeEntry();
					zip.close();
					return bytes.toByteArray();
				}
		return null;
	}

	static String type(String path) {
		if (path.endsWith(".mp3"))
			return "audio/mpeg";
		if (path.endsWith(".xml"))
			return "text/xml; charset=utf-8";
		if (path.endsWith(".txt"))
			return "text/plain; charset=utf-8";
		if (path.endsWith(".png") || path.endsWith(".jpg"))
			return "image/" + path.substring(path.lastIndexOf('.') + 1);
		return "application/octet-stream";
	}

	/** Sends the whole body, or the part a Range header asks for (206). */
	public static void sendFile(HttpExchange ex, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		// A suffix range (bytes=-n) or a list of ranges does not match here and gets the whole
		// file with 200, where a plain web server answers 206; HTTP allows ignoring Range.
		if (m == null || !m.matches()) {
			StubServer.send(ex, 200, body, type);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(m.group(2)));
		if (from >= body.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			StubServer.send(ex, 416, new byte[0], type);
			return;
		}
		byte[] part = new byte[to - from + 1];
		System.arraycopy(body, from, part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		StubServer.send(ex, 206, part, type);
	}
}
