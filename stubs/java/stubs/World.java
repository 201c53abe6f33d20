// Stand-in for the Lookoo app's servers (stubs/, for tests and local runs only; not part of the app).
package stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's servers (test and local use only): the state of the Lookoo servers for
 * one run, held in memory and seeded from stubs/data. Nodes are kept as the XML elements the app
 * sends (see El); this class holds the server-side work: accounts, pushes, queries, mirrored
 * relations, chats and counters. All access is synchronized on the instance.
 */
final class World {
	/** tag, type code, id element (the message list carries its id in PartXml's parent). */
	private static final String[] TAGS = { "dominion 2 dominionid", "deviceconfig 3 deviceconfigid", "userconfig 4 userconfigid", "viewtrace 6 viewtraceid",
			"queryresult 9 queryresultid", "personals 10 personalsid", "querylist 11 querylistid", "queryuser 19 queryid", "event 20 eventid", "place 24 placeid",
			"querychat 25 queryid", "querynews 26 queryid", "querycoupon 27 queryid", "queryphrase 28 queryid", "queryevent 29 queryid", "chat 30 chatid",
			"message 31 messageid", "systemmessage 32 messageid", "messagelist 33 parent", "dialog 34 dialogid", "relationlist 39 relationsid", "image 40 imageid",
			"interest 50 interestid", "usersconfig 60 usersconfigid", "dialogsconfig 61 dialogsconfigid", "chatsconfig 62 chatsconfigid", "newsconfig 63 newsconfigid",
			"couponsconfig 64 couponsconfigid", "eventsconfig 65 eventsconfigid" };
	static final Map<String, Integer> TYPE = new HashMap<>();
	static final Map<String, String> ID = new HashMap<>();
	static {
		for (String t : TAGS) {
			String[] p = t.split(" ");
			TYPE.put(p[0], Integer.valueOf(p[1]));
			ID.put(p[0], p[2]);
		}
	}
	/** The relation lists of a user: field, type, cause; "me" lists have the user as from, the two "userXme" lists as to. */
	private static final String[][] REL = { { "relationmefavinterest", "UserInterest", "Favorite" }, { "relationmefavuser", "UserUser", "Favorite" },
			{ "relationmelikeuser", "UserUser", "Like" }, { "relationmeloveuser", "UserUser", "Love" }, { "relationmeignoreuser", "UserUser", "Ignore" },
			{ "relationmeblockuser", "UserUser", "Block" }, { "relationmefavevent", "UserEvent", "Favorite" }, { "relationmelikeevent", "UserEvent", "Like" },
			{ "relationmefavimage", "UserImage", "Favorite" }, { "relationmelikeimage", "UserImage", "Like" }, { "relationmefavmessage", "UserMessage", "Favorite" },
			{ "relationmelikemessage", "UserMessage", "Like" }, { "relationuserlikeme", "UserUser", "Like" }, { "relationuserloveme", "UserUser", "Love" },
			{ "relationmememberchat", "UserChat", "Member" }, { "relationmefavchat", "UserChat", "Favorite" } };
	private static final String[] MODULES = { "usersconfig", "eventsconfig", "dialogsconfig", "chatsconfig", "newsconfig", "couponsconfig" };
	private static final String[] TRAITS = { "gender", "eyecolor", "haircolor", "hairlength", "beardform", "tattoo", "piercing", "maritalstate", "living", "children",
			"sexorientation", "smoking", "religion", "education", "income" };

	static final class Device {
		String id, secret, user;
		double[] gps;
		final Set<String> push = new LinkedHashSet<>();
		long stamp = 1, waited;
	}

	final Map<String, El> nodes = new LinkedHashMap<>();
	private final Map<String, long[]> meta = new HashMap<>(); // id -> server sequence, modified millis
	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, Device> devices = new HashMap<>();
	private final Map<String, String> listOwner = new HashMap<>();
	private final Map<String, Set<String>> members = new HashMap<>(); // chat or dialog -> user ids
	private final Map<String, Map<String, Integer>> unread = new HashMap<>(); // user -> chat or dialog -> count
	private final SecureRandom random = new SecureRandom();
	private long lastId = 1000, serverSeq;

	// store ---------------------------------------------------------------------

	String newId() {
		return String.format("%020d", ++lastId);
	}

	static String idOf(El p) {
		return ID.containsKey(p.name) ? p.get(ID.get(p.name)) : null;
	}

	El get(String id) {
		return id == null ? null : nodes.get(id);
	}

	El get(String id, String tag) {
		El e = get(id);
		return e != null && e.name.equals(tag) ? e : null;
	}

	El put(El p) {
		nodes.put(idOf(p), p);
		meta.put(idOf(p), new long[] { ++serverSeq, System.currentTimeMillis() });
		return p;
	}

	long[] meta(String id) {
		return meta.get(id);
	}

	List<El> all(String tag) {
		List<El> r = new ArrayList<>();
		for (El e : nodes.values())
			if (e.name.equals(tag))
				r.add(e);
		return r;
	}

	/** Queues nodes for the next sync answer of every device of that user and wakes its wait. */
	void push(String user, String... ids) {
		for (Device d : devices.values())
			if (d.user != null && d.user.equals(user)) {
				for (String id : ids)
					if (id != null && nodes.containsKey(id))
						d.push.add(id);
				d.stamp++;
			}
		notifyAll();
	}

	/** The node as this user sees it: chats and dialogs carry the user's own unread counter. */
	El view(String id, String user) {
		El e = get(id);
		if (e != null && (e.name.equals("chat") || e.name.equals("dialog"))) {
			e = e.copy();
			int n = unread(user, id);
			e.set("newmessagescounter", n == 0 ? null : n);
		}
		return e;
	}

	int unread(String user, String conv) {
		Integer n = unread.computeIfAbsent(user, k -> new HashMap<>()).get(conv);
		return n == null ? 0 : n;
	}

	int unreadTotal(String user, String tag) {
		int n = 0;
		for (Map.Entry<String, Integer> e : unread.computeIfAbsent(user, k -> new HashMap<>()).entrySet())
			if (get(e.getKey(), tag) != null)
				n += e.getValue();
		return n;
	}

	// seed and accounts -----------------------------------------------------------

	void seed(File dir) throws Exception {
		El root = El.parse(new String(Files.readAllBytes(new File(dir, "seed.xml").toPath()), StandardCharsets.UTF_8));
		for (El e : root.kids) {
			relative(e);
			if (e.name.equals("userconfig"))
				completeUser(e, false);
			put(e);
		}
		File[] files = new File(dir, "img").listFiles();
		for (File f : files == null ? new File[0] : files)
			images.put(f.getName().replaceFirst("\\.[^.]*$", ""), Files.readAllBytes(f.toPath()));
	}

	private static void relative(El e) {
		if (e.text != null)
			e.text = El.relative(e.text);
		for (El k : e.kids)
			relative(k);
	}

	/** Gives a user every relation list (and, for an account, the module configs) it lacks. */
	void completeUser(El uc, boolean account) {
		String u = idOf(uc);
		for (String[] r : REL)
			if (uc.get(r[0]) == null) {
				String id = newId();
				String[] pre = prefixes(r[1]);
				El l = new El("relationlist").set("relationsid", id).set("type", r[1]).set("cause", r[2]);
				l.set(r[0].startsWith("relationuser") ? "to" + pre[1] + "id" : "from" + pre[0] + "id", u);
				put(l);
				listOwner.put(id, u);
				uc.set(r[0], id);
			} else
				listOwner.put(uc.get(r[0]), u);
		if (!account)
			return;
		for (String m : MODULES) {
			El c = new El(m).set(m + "id", newId()).set("lastmodified", new Date());
			if (m.equals("usersconfig"))
				c.set("userquerieslistid", queryList(u, "queryuser", new String[][] { { "In der Nähe", "distance", "50" }, { "Zuletzt online", "login", "200" },
						{ "Neu dabei", "registration", "200" } }));
			if (m.equals("eventsconfig")) {
				String[][] days = new String[7][];
				Calendar c0 = Calendar.getInstance();
				for (int i = 0; i < 7; i++, c0.add(Calendar.DAY_OF_MONTH, 1))
					days[i] = new String[] { i == 0 ? "Heute" : i == 1 ? "Morgen" : c0.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.GERMAN), "P" + i + "D", "50" };
				c.set("calendarquerieslistid", queryList(u, "queryevent", days));
			}
			put(c);
			uc.set(m.equals("usersconfig") ? "usersconfigid" : m + "id", idOf(c));
		}
	}

	private String queryList(String user, String tag, String[][] queries) {
		El list = new El("querylist").set("querylistid", newId());
		int i = 0;
		for (String[] q : queries) {
			El e = new El(tag).set("queryid", newId()).set("userconfigid", user).set("queryname", q[0]).set("sortname", ++i).set("systemquery", "true")
					.set("variant", "System").set("distanceto", q[2]);
			if (tag.equals("queryuser"))
				e.set("orderby", q[1]);
			else {
				Calendar c = Calendar.getInstance();
				midnight(c);
				c.add(Calendar.DAY_OF_MONTH, i - 1);
				e.set("startoffset", q[1]).set("datefrom", c.getTime());
				c.add(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.SECOND, -1);
				e.set("dateto", c.getTime());
			}
			put(e);
			list.add(El.ref(idOf(e), TYPE.get(tag)));
		}
		list.set("itemstotal", queries.length);
		return idOf(put(list));
	}

	static void midnight(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private static String[] prefixes(String type) {
		return type.equals("UserUser") ? new String[] { "user", "user" } : type.equals("UserEvent") ? new String[] { "user", "event" }
				: type.equals("UserInterest") ? new String[] { "user", "interest" } : new String[] { "node", "node" };
	}

	/** A new account: dominion, device, user with personals, configs, queries, lists and a welcome dialog. */
	Device newAccount() {
		Device d = new Device();
		d.id = newId();
		d.secret = new java.math.BigInteger(128, random).toString(16);
		d.user = newId();
		String phrase = newId();
		El uc = new El("userconfig").set("userconfigid", d.user).set("personalsid", newId()).set("ownerstate", "Active").set("created", new Date());
		completeUser(uc, true);
		put(uc);
		put(new El("personals").set("personalsid", uc.get("personalsid")));
		put(new El("queryphrase").set("queryid", phrase).set("userconfigid", d.user).set("queryname", "Suche").set("systemquery", "true"));
		put(new El("deviceconfig").set("deviceconfigid", d.id).set("secret", d.secret).set("currentdevice", "true").set("currentuserconfigid", d.user)
				.set("menusearchphrasequeryid", phrase).set("ownerstate", "Active").set("created", new Date()));
		El dom = put(new El("dominion").set("dominionid", newId()).set("created", new Date()).set("userconfigid", d.user).set("deviceconfigid", d.id));
		devices.put(d.id, d);
		List<String> ids = new ArrayList<>(Arrays.asList(idOf(dom), d.user, uc.get("personalsid"), phrase, d.id));
		for (String[] r : REL)
			ids.add(uc.get(r[0]));
		for (String m : MODULES) {
			El c = get(uc.get(m + "id"));
			ids.add(idOf(c));
			for (String q : new String[] { "userquerieslistid", "calendarquerieslistid" })
				if (c.get(q) != null) {
					ids.add(c.get(q));
					for (El n : get(c.get(q)).all("node"))
						ids.add(n.get("nodeid"));
				}
		}
		for (El e : all("interest"))
			ids.add(idOf(e));
		El welcome = null;
		for (El e : all("systemmessage"))
			welcome = e;
		if (welcome != null) {
			String dlg = newId(), ml = newId();
			put(new El("messagelist").set("parent", ml).add(El.ref(idOf(welcome), 32)).set("itemstotal", 1));
			put(new El("dialog").set("dialogid", dlg).set("dialogwithemail", "Lookoo").set("messagelistid", ml).set("lastmodified", new Date()));
			members.put(dlg, new HashSet<>(Arrays.asList(d.user)));
			unread.computeIfAbsent(d.user, k -> new HashMap<>()).put(dlg, 1);
			get(uc.get("relationmememberchat")).add(new El("relation").set("fromnodeid", d.user).set("tonodeid", dlg).set("created", new Date()));
			ids.addAll(Arrays.asList(dlg, ml, idOf(welcome)));
			counters(d.user);
		}
		counts(d);
		push(d.user, ids.toArray(new String[0]));
		return d;
	}

	// after a client upload ----------------------------------------------------------

	/** The server's side of a node the user saved; old is the version stored before. */
	void uploaded(Device d, El p, El old) {
		String u = d.user, id = idOf(p);
		switch (p.name) {
		case "queryuser":
		case "queryevent":
		case "queryphrase":
			Date read = p.date("lastread"), ran = p.date("lastexecuted");
			if (p.get("queryresultid") == null || read != null && (ran == null || read.after(ran)))
				runQuery(d, p);
			break;
		case "relationlist":
			relations(u, p, old);
			break;
		case "message":
			message(u, p);
			break;
		case "chat":
		case "dialog":
			members.computeIfAbsent(id, k -> new HashSet<>()).add(u);
			for (String t : String.valueOf(p.get("chatterlistid")).split("[^A-Za-z0-9_.-]+"))
				if (get(t, "userconfig") != null)
					members.get(id).add(t);
			if (old != null && old.get("messagelistid") != null && p.get("messagelistid") == null)
				p.set("messagelistid", old.get("messagelistid"));
			if (get(p.get("dialogwithuserid"), "userconfig") != null)
				members.get(id).add(p.get("dialogwithuserid"));
			if (p.get("messagelistid") == null) { // a new chat or dialog gets its empty message list
				String ml = newId();
				put(new El("messagelist").set("parent", ml).set("itemstotal", 0));
				push(u, idOf(put(p.set("messagelistid", ml))), ml);
			}
			int n = (int) p.num("newmessagescounter", 0);
			if (n < unread(u, id)) { // read on the device
				unread.get(u).put(id, n);
				counters(u);
			}
			break;
		case "viewtrace": // chats and dialogs the user opened are read
			for (El v : p.all("node"))
				if (unread(u, v.get("nodeid")) > 0) {
					unread.get(u).remove(v.get("nodeid"));
					counters(u);
					push(u, v.get("nodeid"));
				}
			break;
		default:
		}
	}

	// queries -----------------------------------------------------------------------

	private void runQuery(Device d, El q) {
		El me = get(d.user);
		double[] at = q.get("locationlatitude") != null && q.get("locationlongitude") != null && !q.name.equals("queryphrase")
				? new double[] { q.num("locationlatitude", 0), q.num("locationlongitude", 0) } : location(me, d);
		List<String> push = new ArrayList<>();
		List<El> hits = q.name.equals("queryuser") ? users(d.user, q, at) : q.name.equals("queryevent") ? events(d.user, q, at) : phrase(d.user, q);
		String rid = newId();
		El r = new El("queryresult").set("queryresultid", rid).set("queryid", idOf(q)).set("querystate", hits.isEmpty() ? 3 : 1);
		r.set("sort", q.name.equals("queryevent") ? "date" : "distance".equals(q.get("orderby")) ? "distance" : null).set("itemoffset", 0).set("itemstotal", hits.size());
		for (El h : hits) {
			r.add(El.ref(idOf(h), TYPE.get(h.name)));
			push.add(idOf(h));
			if (h.name.equals("userconfig"))
				push.addAll(userBundle(idOf(h)));
			if (h.name.equals("event") && h.get("imageid") != null)
				push.add(h.get("imageid"));
		}
		put(r);
		q.set("queryresultid", rid).set("lastexecuted", new Date());
		push.add(rid);
		push.add(idOf(q));
		push(d.user, push.toArray(new String[0]));
	}

	List<String> userBundle(String uid) {
		El uc = get(uid), pe = uc == null ? null : get(uc.get("personalsid"));
		return Arrays.asList(uid, uc == null ? null : uc.get("personalsid"), pe == null ? null : pe.get("imageid"));
	}

	double[] location(El uc, Device d) {
		if (uc != null && uc.get("locationlatitude") != null)
			return new double[] { uc.num("locationlatitude", 0), uc.num("locationlongitude", 0) };
		El dc = d == null ? null : get(d.id);
		if (dc != null && dc.get("locationlatitude") != null)
			return new double[] { dc.num("locationlatitude", 0), dc.num("locationlongitude", 0) };
		return d == null ? null : d.gps;
	}

	static double km(double[] a, double[] b) {
		if (a == null || b == null)
			return -1;
		double la = Math.toRadians(b[0] - a[0]), lo = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(la / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(lo / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	private Set<String> targets(String user, String field) {
		Set<String> r = new HashSet<>();
		El uc = get(user), l = uc == null ? null : get(uc.get(field));
		if (l != null)
			for (El rel : l.all("relation"))
				r.add(to(rel, l));
		return r;
	}

	private static boolean in(String range, double v) {
		for (String s : range.split(","))
			if (!s.trim().isEmpty() && Math.round(Double.parseDouble(s.trim())) == Math.round(v))
				return true;
		return false;
	}

	private List<El> users(String me, El q, double[] at) {
		List<El> hits = new ArrayList<>();
		Map<El, Double> dist = new HashMap<>();
		Set<String> skip = targets(me, "relationmeblockuser"), favs = targets(me, "relationmefavuser");
		skip.addAll(targets(me, "relationmeignoreuser"));
		long now = System.currentTimeMillis();
		for (El uc : all("userconfig")) {
			El pe = get(uc.get("personalsid"));
			String id = idOf(uc);
			if (id.equals(me) || skip.contains(id) || pe == null || "Deleted".equals(uc.get("ownerstate")))
				continue;
			double km = km(at, location(uc, null));
			Date birth = pe.date("birthday"), seen = uc.date("lastinteraction");
			int age = birth == null ? -1 : (int) ((now - birth.getTime()) / (365.2425 * 86400000L));
			String nick = q.get("nickname"), fav = q.get("favorites"), modes = q.get("contactmodeselection");
			boolean ok = (q.num("distanceto", 0) <= 0 || km >= 0 && km <= q.num("distanceto", 0)) && (q.num("distancefrom", 0) <= 0 || km >= q.num("distancefrom", 0))
					&& (nick == null || String.valueOf(pe.get("nickname")).toLowerCase().contains(nick.toLowerCase()))
					&& (q.num("images", 0) <= 0 || pe.get("imageid") != null)
					&& (q.num("agefrom", 0) <= 0 || age >= q.num("agefrom", 0)) && (q.num("ageto", 0) <= 0 || age >= 0 && age <= q.num("ageto", 0))
					&& range(q, pe, "height") && range(q, pe, "weight")
					&& (q.num("lastaccesshours", 0) <= 0 || seen != null && now - seen.getTime() <= q.num("lastaccesshours", 0) * 3600000)
					&& (fav == null || !fav.equals("1") && !fav.equals("0") || favs.contains(id) == fav.equals("1"));
			if (ok && modes != null) {
				ok = false;
				for (String m : String.valueOf(uc.get("contactmodes")).split(","))
					ok |= Arrays.asList(modes.split(",")).contains(m.trim());
			}
			for (String t : TRAITS)
				if (ok && q.get(t + "selection") != null)
					ok = pe.get(t) != null && in(q.get(t + "selection"), pe.num(t, -1));
			if (ok) {
				hits.add(uc);
				dist.put(uc, km < 0 ? Double.MAX_VALUE : km);
			}
		}
		String by = String.valueOf(q.get("orderby"));
		Comparator<El> c = by.equals("login") || by.equals("activity") ? Comparator.comparing((El e) -> time(e, "lastinteraction")).reversed()
				: by.equals("registration") ? Comparator.comparing((El e) -> time(e, "created")).reversed() : Comparator.comparing(dist::get);
		hits.sort(c);
		return hits;
	}

	private static long time(El e, String field) {
		Date d = e.date(field);
		return d == null ? 0 : d.getTime();
	}

	private static boolean range(El q, El pe, String f) {
		double v = pe.num(f, 0), lo = q.num(f + "from", 0), hi = q.num(f + "to", 0);
		return (lo <= 0 || v >= lo) && (hi <= 0 || v > 0 && v <= hi);
	}

	private List<El> events(String me, El q, double[] at) {
		List<El> hits = new ArrayList<>();
		Date from = q.date("datefrom"), to = q.date("dateto");
		String word = q.get("searchword"), fav = q.get("favorites");
		Set<String> favs = targets(me, "relationmefavevent");
		for (El e : all("event")) {
			Date s = e.date("datefrom"), end = e.date("dateto") == null ? s : e.date("dateto");
			double km = km(at, e.get("latitude") == null ? null : new double[] { e.num("latitude", 0), e.num("longitude", 0) });
			if ((from == null || end != null && !end.before(from)) && (to == null || s != null && !s.after(to))
					&& (q.num("distanceto", 0) <= 0 || km >= 0 && km <= q.num("distanceto", 0))
					&& (word == null || text(e, "title", "description", "location", "city").contains(word.toLowerCase()))
					&& (fav == null || !fav.equals("1") && !fav.equals("0") || favs.contains(idOf(e)) == fav.equals("1")))
				hits.add(e);
		}
		hits.sort(Comparator.comparing((El e) -> time(e, "datefrom")));
		return hits;
	}

	private static String text(El e, String... fields) {
		StringBuilder sb = new StringBuilder();
		for (String f : fields)
			if (e != null && e.get(f) != null)
				sb.append(e.get(f).toLowerCase()).append(' ');
		return sb.toString();
	}

	/** Users, events, and the user's own dialogs, chats and messages whose text holds every word of the phrase. */
	private List<El> phrase(String me, El q) {
		List<El> hits = new ArrayList<>();
		String[] words = String.valueOf(q.get("searchphrase")).toLowerCase().trim().split("\\s+");
		if (q.get("searchphrase") == null)
			return hits;
		for (El e : nodes.values()) {
			String id = idOf(e), t;
			switch (e.name) {
			case "userconfig":
				t = id.equals(me) ? null : text(get(e.get("personalsid")), "nickname", "notice") + text(e, "locationdescription");
				break;
			case "event":
				t = text(e, "title", "description", "location", "street", "city");
				break;
			case "chat":
			case "dialog":
				t = members.getOrDefault(id, new HashSet<>()).contains(me) ? text(e, "chatstatemessage", "dialogwithemail") + nicks(members.get(id)) : null;
				break;
			case "message":
				t = members.getOrDefault(e.get("chatid"), new HashSet<>()).contains(me) ? text(e, "messagetext") : null;
				break;
			default:
				t = null;
			}
			boolean ok = t != null;
			for (String w : words)
				ok &= t != null && t.contains(w);
			if (ok)
				hits.add(e);
		}
		return hits;
	}

	private String nicks(Set<String> users) {
		StringBuilder sb = new StringBuilder();
		for (String u : users)
			sb.append(text(get(userBundle(u).get(1)), "nickname"));
		return sb.toString();
	}

	// relations ---------------------------------------------------------------------

	private static String to(El rel, El list) {
		return end(rel, list, "to");
	}

	private static String from(El rel, El list) {
		return end(rel, list, "from");
	}

	/** The relation's (else its list's) first &lt;to…id&gt; or &lt;from…id&gt;. */
	private static String end(El rel, El list, String side) {
		for (El e : Arrays.asList(rel, list))
			for (El k : e.kids)
				if (k.name.startsWith(side) && k.name.endsWith("id"))
					return k.text;
		return null;
	}

	private static String of(El rel, El list, String f) {
		return rel.get(f) != null ? rel.get(f) : list.get(f);
	}

	/**
	 * A user-to-user relation counts for what it says (cause, target) and for who saved it, whichever
	 * list the app wrote it into: it goes to the actor's own list for that cause, and the targets'
	 * "likes me" / "loves me" lists are rebuilt from everyone's lists.
	 */
	private void relations(String u, El p, El old) {
		String id = idOf(p), owner = listOwner.get(id);
		Set<String> touched = new HashSet<>();
		Map<String, Set<String>> now = userRelations(u, p), before = old == null ? new HashMap<>() : userRelations(u, old);
		for (String[] r : REL) {
			if (!r[1].equals("UserUser") || !r[0].startsWith("relationme"))
				continue;
			El mine = get(get(u).get(r[0]));
			Set<String> add = new HashSet<>(now.getOrDefault(r[2], new HashSet<>())), gone = new HashSet<>(before.getOrDefault(r[2], new HashSet<>()));
			gone.removeAll(add);
			touched.addAll(add);
			touched.addAll(gone);
			if (mine == null)
				continue;
			int size = mine.kids.size();
			for (El rel : new ArrayList<>(mine.all("relation")))
				if (gone.contains(to(rel, mine)))
					mine.kids.remove(rel);
				else
					add.remove(to(rel, mine));
			for (String t : add)
				mine.add(new El("relation").set("touserid", t).set("created", new Date()));
			if (!add.isEmpty() || mine.kids.size() != size) {
				put(mine);
				push(u, idOf(mine));
			}
		}
		if (owner != null && !owner.equals(u) && old != null) { // not the actor's list: keep the owner's version
			nodes.put(id, old);
			touched.add(owner);
		}
		for (String t : touched)
			mirror(t);
		for (Set<String> targets : now.values()) // the users the lists now name, to be shown in them
			for (String t : targets)
				push(u, userBundle(t).toArray(new String[0]));
		if (owner != null && !owner.equals(u))
			push(u, id);
	}

	/** cause -> targets of the user-to-user relations this user made in the list. */
	private Map<String, Set<String>> userRelations(String u, El l) {
		Map<String, Set<String>> r = new HashMap<>();
		for (El rel : l.all("relation")) {
			String f = from(rel, l), t = to(rel, l);
			if ("UserUser".equals(of(rel, l, "type")) && t != null && !t.equals(u) && (f == null || f.equals(u)))
				r.computeIfAbsent(of(rel, l, "cause"), k -> new HashSet<>()).add(t);
		}
		return r;
	}

	/** Rebuilds who likes and who loves this user from everyone's favourite, like and love lists. */
	private void mirror(String target) {
		El uc = get(target, "userconfig");
		if (uc == null)
			return;
		for (String[] m : new String[][] { { "relationuserlikeme", "relationmefavuser", "relationmelikeuser" }, { "relationuserloveme", "relationmeloveuser" } }) {
			El l = get(uc.get(m[0]));
			if (l == null)
				continue;
			El n = new El("relationlist");
			for (El k : l.kids)
				if (!k.name.equals("relation"))
					n.add(k.copy());
			Set<String> seen = new HashSet<>();
			for (El other : all("userconfig"))
				for (int i = 1; i < m.length; i++) {
					El ml = get(other.get(m[i]));
					if (ml != null)
						for (El rel : ml.all("relation"))
							if (target.equals(to(rel, ml)) && seen.add(idOf(other)))
								n.add(new El("relation").set("cause", of(rel, ml, "cause")).set("fromuserid", idOf(other)).set("touserid", target).set("created", rel.get("created")));
				}
			if (!El.document(n).equals(El.document(l))) {
				put(n);
				push(target, idOf(n));
				for (El rel : n.all("relation"))
					push(target, userBundle(rel.get("fromuserid")).toArray(new String[0]));
			}
		}
	}

	// chats and dialogs ------------------------------------------------------------

	/** A message reaches the list of its chat or dialog and every other participant, with an unread count. */
	private void message(String u, El m) {
		String convId = m.get("chatid");
		El conv = get(convId);
		if (conv == null || !(conv.name.equals("chat") || conv.name.equals("dialog")))
			return;
		String mlId = conv.get("messagelistid");
		El ml = get(mlId, "messagelist");
		if (ml == null) {
			ml = new El("messagelist").set("parent", mlId == null ? mlId = newId() : mlId);
			conv.set("messagelistid", mlId);
		}
		boolean known = false;
		for (El n : ml.all("node"))
			known |= idOf(m).equals(n.get("nodeid"));
		if (!known)
			ml.add(El.ref(idOf(m), TYPE.get(m.name)));
		ml.set("itemstotal", ml.all("node").size());
		conv.set("lastmodified", new Date());
		put(ml);
		put(conv);
		Set<String> who = members.computeIfAbsent(convId, k -> new HashSet<>());
		who.add(u);
		for (String t : new String[] { m.get("touserconfigid"), conv.get("dialogwithuserid") })
			if (get(t, "userconfig") != null)
				who.add(t);
		for (String o : who) {
			List<String> ids = new ArrayList<>(Arrays.asList(convId, mlId, idOf(m)));
			if (!o.equals(u) && !known) {
				unread.computeIfAbsent(o, k -> new HashMap<>()).merge(convId, 1, Integer::sum);
				ids.addAll(userBundle(u));
				El list = get(get(o).get("relationmememberchat"));
				if (list != null && !targets(o, "relationmememberchat").contains(convId)) {
					put(list.add(new El("relation").set("fromnodeid", o).set("tonodeid", convId).set("created", new Date())));
					ids.add(idOf(list));
				}
				counters(o);
			}
			push(o, ids.toArray(new String[0]));
		}
	}

	/** Keeps dialogsconfig/messagesnewcount equal to the unread dialog messages. */
	private void counters(String user) {
		El uc = get(user), dc = uc == null ? null : get(uc.get("dialogsconfigid"));
		int n = unreadTotal(user, "dialog");
		if (dc != null && (int) dc.num("messagesnewcount", 0) != n) {
			put(dc.set("messagesnewcount", n == 0 ? null : n).set("lastmodified", new Date()));
			push(user, idOf(dc));
		}
		push(user);
	}

	/** Recomputes the drawer counts (users and events in total and near the user). */
	void counts(Device d) {
		El uc = get(d.user);
		if (uc == null)
			return;
		double[] at = location(uc, d);
		int[] users = new int[4], events = new int[4];
		for (El o : all("userconfig"))
			if (!idOf(o).equals(d.user))
				tally(users, km(at, location(o, null)));
		Date now = new Date();
		for (El e : all("event"))
			if (e.date("dateto") == null ? e.date("datefrom") != null && !e.date("datefrom").before(now) : !e.date("dateto").before(now))
				tally(events, km(at, e.get("latitude") == null ? null : new double[] { e.num("latitude", 0), e.num("longitude", 0) }));
		String[][] f = { { "usersconfigid", "users" }, { "eventsconfigid", "events" } };
		for (int i = 0; i < 2; i++) {
			El c = get(uc.get(f[i][0]));
			int[] v = i == 0 ? users : events;
			if (c == null)
				continue;
			String before = El.document(c);
			c.set(f[i][1] + "totalcount", v[0] == 0 ? null : v[0]);
			for (int k = 1; k < 4; k++)
				c.set(f[i][1] + "near" + new int[] { 0, 10, 20, 50 }[k] + "count", v[k] == 0 ? null : v[k]);
			if (!El.document(c).equals(before)) {
				put(c.set("lastmodified", now));
				push(d.user, idOf(c));
			}
		}
	}

	private static void tally(int[] v, double km) {
		v[0]++;
		for (int i = 1; i < 4; i++)
			if (km >= 0 && km <= new int[] { 0, 10, 20, 50 }[i])
				v[i]++;
	}
}
