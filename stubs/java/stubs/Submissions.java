// Stand-in for the Lookoo app's servers (stubs/, for tests and local runs only; not part of the app).
package stubs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's side of a submitted event (an &lt;event&gt; in the sync request's commandlist; test and
 * local use only): &lt;eventid&gt; is a Facebook event (its number, or a link to it), &lt;clientid&gt; a
 * Facebook organizer (page name or link). A new one is queued for import and answered &lt;done&gt;, one
 * already queued gets a &lt;usersystemcommandresponse&gt; saying so, an unusable one an &lt;error&gt;.
 */
final class Submissions {
	private static final Pattern EVENT = Pattern.compile("^(?:(?:https?://)?(?:www\\.|m\\.)?facebook\\.com/events/)?(\\d{5,20})/?$");
	private static final Pattern VENDOR = Pattern.compile("^(?:(?:https?://)?(?:www\\.|m\\.)?facebook\\.com/)?([A-Za-z0-9.]{5,50})/?$");

	/** Facebook key ("event:N", "vendor:name") -> the user who submitted it. */
	final Map<String, String> queued = new LinkedHashMap<>();

	El submit(World.Device d, El e) {
		String id = e.get("eventid"), vendor = e.get("clientid");
		Matcher m = id != null ? EVENT.matcher(id.trim()) : vendor != null ? VENDOR.matcher(vendor.trim()) : null;
		if (m == null || !m.matches())
			return new El("error").set("errortext", id != null ? "Keine gültige Facebook-Veranstaltung: " + id
					: vendor != null ? "Kein gültiger Facebook-Veranstalter: " + vendor : "Keine Veranstaltung angegeben.");
		String key = (id != null ? "event:" : "vendor:") + m.group(1).toLowerCase();
		if (queued.containsKey(key))
			return new El("usersystemcommandresponse").set("responselabel",
					(id != null ? "Die Veranstaltung " : "Der Veranstalter ") + m.group(1) + " ist bereits vorgemerkt.");
		queued.put(key, d.user);
		return new El("done").set(id != null ? "eventid" : "clientid", m.group(1)); // El drops an empty element
	}
}
