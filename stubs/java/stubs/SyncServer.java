// Stand-in for the Lookoo app's servers (stubs/, for tests and local runs only; not part of the app).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's node sync server http://sync.service.example/ask.html (test and local use
 * only). Reads the multipart request (part "request": gzip, XORed with the app's request key, and
 * the uploaded images img_&lt;id&gt;), creates an account for a request without credentials, stores
 * and acknowledges each uploaded node, does the server's work on it (World.uploaded), answers the
 * nodes the app reports missing and pushes what changed for the user; the answer is the gzip of
 * &lt;lookooresponse&gt;.
 */
final class SyncServer implements HttpHandler {
	private final World world;
	final Submissions submissions = new Submissions();

	SyncServer(World world) {
		this.world = world;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		if (!x.getRequestURI().getPath().equals("/ask.html")) {
			Stubs.send(x, 404, new byte[0], "text/plain");
			return;
		}
		Map<String, Object[]> parts = Stubs.multipart(x);
		Object[] req = parts.get("request");
		if (req == null) {
			Stubs.send(x, 400, new byte[0], "text/plain");
			return;
		}
		byte[] b = (byte[]) req[1];
		String xml;
		if (req[0] == null) // text fallback of the app: plain XML
			xml = new String(b, StandardCharsets.UTF_8);
		else
			xml = new String(Stubs.gunzip(b.length > 1 && b[0] == 0x1f && b[1] == (byte) 0x8b ? b : new unnamed.ModulusKey().xor(b)), StandardCharsets.UTF_8);
		El request = El.parse(xml);
		String answer;
		synchronized (world) {
			for (Map.Entry<String, Object[]> p : parts.entrySet())
				if (p.getKey().startsWith("img_"))
					image(p.getKey().substring(4), (String) p.getValue()[0], (byte[]) p.getValue()[1]);
			answer = El.document(answer(request == null ? new El("lookoorequest") : request));
		}
		Stubs.send(x, 200, Stubs.gzip(answer), "application/octet-stream");
	}

	/** Keeps an uploaded image plain: the app sends its stored file, XORed with its value table. */
	private void image(String id, String file, byte[] b) {
		boolean plain = b.length > 3 && (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 || b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N');
		if (!plain)
			for (int i = 0; i < b.length; i++)
				b[i] ^= unnamed.ValueTable.values[i % unnamed.ValueTable.values.length];
		world.images.put(id, b);
		if (file != null)
			world.images.put(file.replaceFirst("\\.[^.]*$", ""), b);
	}

	private El answer(El r) {
		El list = new El("commandlist");
		World.Device d = r.get("deviceid") == null ? null : world.devices.get(r.get("deviceid"));
		if (d == null) {
			d = world.newAccount();
			list.add(new El("account").set("deviceconfigid", d.id).set("clientid", d.id).set("secret", d.secret));
		} else if (!d.secret.equals(r.get("secret")))
			return response(d.id, r, list);
		if (r.get("gpslatitude") != null)
			d.gps = new double[] { r.num("gpslatitude", 0), r.num("gpslongitude", 0) };
		Map<String, El> reported = new LinkedHashMap<>();
		Set<String> wanted = new LinkedHashSet<>();
		List<El> data = new ArrayList<>();
		El commands = r.kid("commandlist");
		for (El c : commands == null ? new ArrayList<El>() : commands.kids) {
			El nodes = c.kid("syncnodelist"), batch = c.kid("syncdatalist");
			if (c.name.equals("syncnodes") && nodes != null)
				for (El n : nodes.all("node"))
					if (n.get("nodeid") != null && "nodesmodified".equals(c.get("command")))
						reported.put(n.get("nodeid"), n);
					else if (n.get("nodeid") != null && "datamissing".equals(c.get("command")))
						wanted.add(n.get("nodeid"));
			if (c.name.equals("syncdata") && batch != null)
				data.addAll(batch.kids);
			if (c.name.equals("usersystemcommand"))
				list.add(Console.run(world, d, c.get("command")));
			if (c.name.equals("event"))
				list.add(submissions.submit(d, c));
		}
		// store first, then work on them, so a message finds the chat saved with it
		List<El[]> saved = new ArrayList<>();
		for (El p : data) {
			String id = World.idOf(p);
			if (id == null || !World.TYPE.containsKey(p.name))
				continue;
			saved.add(new El[] { p, world.get(id) });
			world.put(p);
		}
		El acks = new El("syncnodelist");
		for (El[] s : saved) {
			String id = World.idOf(s[0]);
			world.uploaded(d, s[0], s[1]);
			El n = node(id, World.TYPE.get(s[0].name)).set("insync", "true");
			if (reported.containsKey(id))
				n.set("clientseq", reported.remove(id).get("clientseq"));
			acks.add(n);
		}
		world.counts(d);
		El missing = new El("syncnodelist");
		for (El n : reported.values())
			missing.add(El.ref(n.get("nodeid"), (int) n.num("nodetype", 0)));
		wanted.addAll(d.push);
		d.push.clear();
		El out = new El("syncdatalist"), modified = new El("syncnodelist");
		for (String id : wanted) {
			El p = world.view(id, d.user);
			if (p == null)
				continue;
			out.add(p);
			modified.add(node(id, World.TYPE.get(p.name)).set("servermade", "true").set("insync", "true"));
		}
		if (!acks.kids.isEmpty())
			list.add(new El("syncnodes").set("command", "datasaved").add(acks));
		if (!missing.kids.isEmpty())
			list.add(new El("syncnodes").set("command", "datamissing").add(missing));
		if (!out.kids.isEmpty()) {
			list.add(new El("syncdata").add(out));
			list.add(new El("syncnodes").set("command", "nodesmodified").add(modified));
		}
		return response(d.id, r, list);
	}

	/** A sync node entry with the server's sequence and modification time. */
	private El node(String id, int type) {
		long[] m = world.meta(id);
		El n = El.ref(id, type);
		if (m != null)
			n.set("serverseq", m[0]).set("servermod", new Date(m[1]));
		return n;
	}

	private static El response(String device, El r, El list) {
		El resp = new El("lookooresponse").set("deviceid", device).set("accesssequence", r.get("accesssequence") == null ? "0" : r.get("accesssequence"))
				.set("created", new Date());
		return resp.add(list);
	}
}
