// Stand-in for the city camera server (cellcomHuNan.SERVER_ADDR, host roadview.example): answers
// RoadViewServer/roadview_get_videolist.flow?aid=N with the cameras of address N from the sample
// in stubs/server/data/cellcom/videos.txt, as the parambuf/info list that cellcomHuNan.InitVideo
// reads. The other flows are asked for by nothing in the app and answer 404.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CellcomService implements HttpHandler {
	static final File SAMPLE = new File(StubServer.DATA, "cellcom/videos.txt");

	public void handle(HttpExchange ex) throws IOException {
		String aid = StubServer.query(ex).get("aid");
		if (!ex.getRequestURI().getPath().endsWith("/roadview_get_videolist.flow") || aid == null) {
			StubServer.send(ex, 404, "no such flow");
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><parambuf>\n");
		for (String line : Files.readAllLines(SAMPLE.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length == 3 && f[0].equals(aid))
				xml.append("<info><vid>").append(f[0]).append("</vid><name>").append(f[1])
						.append("</name><vurl>").append(f[2]).append("</vurl></info>\n");
		}
		xml.append("</parambuf></response>\n");
		StubServer.send(ex, 200, xml.toString().getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
	}
}
