// Stand-in for the Lookoo app's servers (stubs/, for tests and local runs only; not part of the app).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (test and local use only; not part of the app). Listens on the
 * loopback address, HTTP on port 80 and HTTPS on 443 (system properties stubs.http.port and
 * stubs.https.port), and hands each request to the handler registered for its Host header. The
 * app's fixed host names reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file); the
 * HTTPS key pair is the keystore the build makes (stubs.keystore, default target/stubs/stubs.p12,
 * password stubs.storepass, default "lookoo"). Another server is one more handle(host, handler).
 * The hosts named in the system property stubs.offline (comma list) answer 503 while it is set.
 */
public final class Stubs {
	private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();

	private Stubs() {
	}

	/**
	 * Starts the servers once per JVM, seeded from stubs/data; later calls do nothing. The mark is a
	 * system property, so a class loaded again by another test sandbox does not bind the ports twice.
	 * The lock is the JVM's one Runtime, not the system properties, which a class initialiser on the
	 * app's threads may be waiting for while the seed is read.
	 */
	public static void start() throws Exception {
		synchronized (Runtime.getRuntime()) {
			if (System.getProperty("stubs.running") == null)
				startServers();
			System.setProperty("stubs.running", "true");
		}
	}

	private static void startServers() throws Exception {
		// without the hosts file the app's host names would leave this machine
		if (System.getProperty("jdk.net.hosts.file") == null)
			throw new IllegalStateException("stubs: start the JVM with -Djdk.net.hosts.file=stubs/hosts");
		World w = new World();
		w.seed(new File(System.getProperty("stubs.data", "stubs/data")));
		handle("sync.service.example", new SyncServer(w));
		handle("sync.pingservice.example", new WaitServer(w));
		handle("img.app.example", new ImageServer(w));
		handle("www.updates.example", new UpdateServer(new File(System.getProperty("stubs.data", "stubs/data"), "updates")));
		handle("maps.googleapis.com", new GeocodeServer(new File(System.getProperty("stubs.data", "stubs/data"))));
		handle("sync.newsfeeds.example", new NewsServer(new File(System.getProperty("stubs.data", "stubs/data"))));
		// binds where the hosts file sends the app (127.0.0.1 in stubs/hosts; another loopback address lets runs share a machine)
		InetAddress lo = InetAddress.getByName("sync.service.example");
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stubs.http.port", 80)), 50);
		serve(http);
		File ks = new File(System.getProperty("stubs.keystore", "target/stubs/stubs.p12"));
		if (ks.isFile()) {
			char[] pw = System.getProperty("stubs.storepass", "lookoo").toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(ks)) {
				store.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stubs.https.port", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			serve(https);
		} else
			System.err.println("stubs: no keystore " + ks.getAbsolutePath() + ", HTTPS servers not started");
	}

	/** Registers the handler of one host name. */
	public static void handle(String host, HttpHandler handler) {
		HOSTS.put(host, handler);
	}

	/** Runs the servers until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stubs: serving " + HOSTS.keySet());
		Thread.currentThread().join();
	}

	private static void serve(HttpServer server) {
		server.createContext("/", x -> {
			String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			HttpHandler h = HOSTS.get(host);
			try {
				if (h == null)
					send(x, 404, new byte[0], "text/plain");
				else if (("," + System.getProperty("stubs.offline", "") + ",").contains("," + host + ","))
					send(x, 503, new byte[0], "text/plain"); // a test takes this host off the air
				else
					h.handle(x);
			} catch (Exception e) {
				e.printStackTrace();
				send(x, 500, new byte[0], "text/plain");
			} finally {
				x.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubs");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	// helpers for the handlers ---------------------------------------------------------

	static void send(HttpExchange x, int code, byte[] body, String type) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, code == 204 || body.length == 0 ? -1 : body.length);
		if (code != 204 && body.length > 0)
			try (OutputStream out = x.getResponseBody()) {
				out.write(body);
			}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[16384];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static byte[] gzip(String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream z = new GZIPOutputStream(out)) {
			z.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	static byte[] gunzip(byte[] data) throws IOException {
		return read(new GZIPInputStream(new ByteArrayInputStream(data)));
	}

	/** The parts of a multipart/form-data body: part name -> { filename or null, content }. */
	static Map<String, Object[]> multipart(HttpExchange x) throws IOException {
		Map<String, Object[]> parts = new LinkedHashMap<>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
		byte[] body = read(x.getRequestBody());
		if (!bm.find())
			return parts;
		byte[] sep = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int next = indexOf(body, sep, start);
			if (next < 0)
				break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head > 0 && head < next) {
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
				byte[] content = new byte[Math.max(0, end - head - 4)];
				System.arraycopy(body, head + 4, content, 0, content.length);
				if (name.find())
					parts.put(name.group(1), new Object[] { file.find() ? file.group(1) : null, content });
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
