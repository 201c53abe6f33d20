// Stand-in for the Lookoo app's servers (stubs/, for tests and local runs only; not part of the app).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Stand-in for the app's long-poll server https://sync.pingservice.example/wait.html (test and
 * local use only). Holds the request until something changes for the device's user, at most
 * stubs.wait.seconds (default 30): 201 with the gzip of &lt;waitresponse&gt; (unread dialog and chat
 * counts, sequence = the request's + 1, 2 after the app's start), else 204.
 */
final class WaitServer implements HttpHandler {
	private final World world;

	WaitServer(World world) {
		this.world = world;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		Object[] part = Stubs.multipart(x).get("request");
		El r = part == null ? null : El.parse(new String(Stubs.gunzip((byte[]) part[1]), StandardCharsets.UTF_8));
		if (r == null || !x.getRequestURI().getPath().equals("/wait.html")) {
			Stubs.send(x, 400, new byte[0], "text/plain");
			return;
		}
		long seq = (long) r.num("waitsequence", 0), until = System.currentTimeMillis() + 1000L * Integer.getInteger("stubs.wait.seconds", 30);
		El answer = null;
		synchronized (world) {
			World.Device d = world.devices.get(r.get("deviceid"));
			if (d != null && d.secret.equals(r.get("secret"))) {
				if (r.get("gpslatitude") != null)
					d.gps = new double[] { r.num("gpslatitude", 0), r.num("gpslongitude", 0) };
				try {
					for (long left; seq != 0 && d.stamp <= d.waited && (left = until - System.currentTimeMillis()) > 0;)
						world.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				if (seq == 0 || d.stamp > d.waited) {
					d.waited = d.stamp;
					answer = new El("waitresponse").set("deviceid", d.id).set("waitsequence", seq == 0 ? 2 : seq + 1).set("created", new Date())
							.set("dialogsnewcount", world.unreadTotal(d.user, "dialog")).set("chatsnewcount", world.unreadTotal(d.user, "chat"));
				}
			}
		}
		if (answer == null)
			Stubs.send(x, 204, new byte[0], "text/plain");
		else
			Stubs.send(x, 201, Stubs.gzip(El.document(answer)), "application/octet-stream");
	}
}
