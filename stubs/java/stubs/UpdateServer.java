// Stand-in for the Lookoo app's servers (stubs/, for tests and local runs only; not part of the app).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the app's update server https://www.updates.example/ (test and local use only): GET
 * /app.version answers the version document (&lt;codeversion&gt;) and /app.apk the package, both
 * files of the folder stubs/data/updates (system property stubs.updates, read on each request),
 * else 404.
 */
final class UpdateServer implements HttpHandler {
	private final File dir;

	UpdateServer(File dir) {
		this.dir = dir;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		File f = new File(System.getProperty("stubs.updates", dir.getPath()), path.substring(1));
		if (!x.getRequestMethod().equals("GET") || !(path.equals("/app.version") || path.equals("/app.apk")) || !f.isFile())
			Stubs.send(x, 404, new byte[0], "text/plain");
		else
			Stubs.send(x, 200, Files.readAllBytes(f.toPath()), path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/xml");
	}
}
