// Stand-in for the Lookoo app's servers (stubs/, for tests and local runs only; not part of the app).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's news feed server http://sync.newsfeeds.example/news/feeds/&lt;vendor&gt;.rss
 * (test and local use only): each vendor's feed as RSS 2.0, built from stubs/data/news.txt with
 * its items newest first; an unknown vendor answers 404.
 */
final class NewsServer implements HttpHandler {
	/** vendor -> channel fields, then the items as { date, title, text }. */
	private final Map<String, List<String[]>> feeds = new LinkedHashMap<>();

	NewsServer(File data) throws IOException {
		File f = new File(data, "news.txt");
		if (f.isFile())
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				String[] p = line.split("\\s*\\|\\s*");
				if (p[0].equals("feed"))
					feeds.computeIfAbsent(p[1], k -> new ArrayList<>()).add(new String[] { p[2], p[3], p[4] });
				else if (p[0].equals("item") && feeds.containsKey(p[1]))
					feeds.get(p[1]).add(new String[] { El.relative(p[2]), p[3], p[4] });
			}
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		List<String[]> feed = path.matches("/news/feeds/\\w+\\.rss") ? feeds.get(path.substring(12, path.length() - 4)) : null;
		if (feed == null || !x.getRequestMethod().equals("GET")) {
			Stubs.send(x, 404, new byte[0], "text/plain");
			return;
		}
		String[] ch = feed.get(0);
		List<String[]> items = new ArrayList<>(feed.subList(1, feed.size()));
		items.sort((a, b) -> El.parseDate(b[0]).compareTo(El.parseDate(a[0])));
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
		sb.append("<title>").append(esc(ch[0])).append("</title>\n<link>").append(esc(ch[1])).append("</link>\n<description>").append(esc(ch[2]))
				.append("</description>\n<language>de</language>\n");
		for (String[] i : items) {
			Date d = El.parseDate(i[0]);
			sb.append("<item>\n<title>").append(esc(i[1])).append("</title>\n<description>").append(esc(i[2])).append("</description>\n<pubDate>")
					.append(rfc822.format(d)).append("</pubDate>\n</item>\n");
		}
		Stubs.send(x, 200, sb.append("</channel>\n</rss>\n").toString().getBytes(StandardCharsets.UTF_8), "application/rss+xml; charset=UTF-8");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
