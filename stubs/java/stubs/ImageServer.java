// Stand-in for the Lookoo app's servers (stubs/, for tests and local runs only; not part of the app).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the app's image server http://img.app.example/ (test and local use only): GET
 * /&lt;imageid&gt;.&lt;ending&gt; and /events/&lt;imageid&gt;.&lt;ending&gt; answer the plain bytes of the
 * images uploaded through the sync or shipped in stubs/data/img, else 404.
 */
final class ImageServer implements HttpHandler {
	private final World world;

	ImageServer(World world) {
		this.world = world;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().replaceFirst("^/(events/)?", "");
		byte[] b;
		synchronized (world) {
			b = world.images.get(name);
			if (b == null)
				b = world.images.get(name.replaceFirst("\\.[^.]*$", ""));
			El event = b == null ? world.get(name.replaceFirst("\\.[^.]*$", ""), "event") : null;
			if (event != null && event.get("imageid") != null) // /events/<eventid>.<ending>: the event's flyer
				b = world.images.get(event.get("imageid"));
		}
		if (b == null || !x.getRequestMethod().equals("GET"))
			Stubs.send(x, 404, new byte[0], "text/plain");
		else
			Stubs.send(x, 200, b, name.endsWith(".png") ? "image/png" : "image/jpeg");
	}
}
