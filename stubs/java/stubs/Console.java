// Stand-in for the Lookoo app's servers (stubs/, for tests and local runs only; not part of the app).
package stubs;

/**
 * The server's side of a user's system command (&lt;usersystemcommand&gt;&lt;command&gt; in the sync
 * request; test and local use only): "status" counts the server's users, events and devices,
 * "whoami" names the device's user; the answer is a &lt;usersystemcommandresponse&gt;, an unknown
 * command gets an &lt;error&gt;.
 */
final class Console {
	private Console() {
	}

	static El run(World w, World.Device d, String line) {
		String[] cmd = String.valueOf(line).trim().split("\\s+", 2);
		switch (cmd[0]) {
		case "status":
			return label(w.all("userconfig").size() + " Benutzer, " + w.all("event").size() + " Veranstaltungen, " + w.devices.size() + " Geräte.");
		case "whoami": {
			El uc = w.get(d.user), pe = uc == null ? null : w.get(uc.get("personalsid"));
			String nick = pe == null ? null : pe.get("nickname");
			return label((nick == null ? "Ohne Namen" : nick) + " (" + d.user + "), Gerät " + d.id + ".");
		}
		default:
			return new El("error").set("errortext", "Unbekannter Befehl '" + cmd[0] + "'.");
		}
	}

	private static El label(String text) {
		return new El("usersystemcommandresponse").set("responselabel", text);
	}
}
