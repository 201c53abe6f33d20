// Stand-in for the Lookoo app's servers (stubs/, for tests and local runs only; not part of the app).
package stubs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's servers (test and local use only): one XML element of the app's wire
 * dialect, with a lenient reader (raw text, numeric and named entities) and a writer that puts every
 * element on its own line and sends text raw, as the app's XmlIterator expects.
 */
public final class El {
	final String name;
	final Map<String, String> attrs = new LinkedHashMap<>();
	String text;
	final List<El> kids = new ArrayList<>();

	El(String name) {
		this.name = name;
	}

	El(String name, Object text) {
		this.name = name;
		this.text = text == null ? null : text.toString();
	}

	El kid(String n) {
		for (El k : kids)
			if (k.name.equals(n))
				return k;
		return null;
	}

	List<El> all(String n) {
		List<El> r = new ArrayList<>();
		for (El k : kids)
			if (k.name.equals(n))
				r.add(k);
		return r;
	}

	String get(String n) {
		El k = kid(n);
		return k == null || k.text == null || k.text.isEmpty() ? null : k.text;
	}

	double num(String n, double def) {
		String v = get(n);
		if (v == null)
			return def;
		try {
			return Double.parseDouble(v.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	boolean flag(String n) {
		String v = get(n);
		return v != null && v.trim().toLowerCase().matches("true|yes|ja|ok|-1|1|x");
	}

	Date date(String n) {
		return parseDate(get(n));
	}

	/** Sets the first child of that name (appends it if absent); null removes it. */
	El set(String n, Object v) {
		El k = kid(n);
		if (v == null) {
			if (k != null)
				kids.remove(k);
		} else if (k == null)
			kids.add(new El(n, v instanceof Date ? fmt((Date) v) : v));
		else
			k.text = v instanceof Date ? fmt((Date) v) : v.toString();
		return this;
	}

	El add(El e) {
		kids.add(e);
		return this;
	}

	El copy() {
		El c = new El(name, text);
		c.attrs.putAll(attrs);
		for (El k : kids)
			c.kids.add(k.copy());
		return c;
	}

	/** A list entry <node><nodeid/><nodetype/></node>. */
	static El ref(String id, int type) {
		return new El("node").add(new El("nodeid", id)).add(new El("nodetype", type));
	}

	// writing ---------------------------------------------------------------

	void write(StringBuilder sb) {
		if (kids.isEmpty() && (text == null || text.isEmpty()))
			return; // the app reads an empty element as absent
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attrs.entrySet())
			sb.append(' ').append(a.getKey()).append("=\"").append(a.getValue().replace("\"", "'")).append('"');
		sb.append('>');
		if (kids.isEmpty())
			sb.append(text.replace('<', '\u2039')); // raw text; a '<' would break the app's tokenizer
		else {
			sb.append('\n');
			for (El k : kids)
				k.write(sb);
		}
		sb.append("</").append(name).append(">\n");
	}

	static String document(El root) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		root.write(sb);
		return sb.toString();
	}

	// reading ---------------------------------------------------------------

	/** Parses leniently: unknown '<' in text stays text, unclosed elements close at the end. */
	static El parse(String s) {
		El top = new El("#doc");
		List<El> stack = new ArrayList<>();
		stack.add(top);
		StringBuilder txt = new StringBuilder();
		int i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			int end = c == '<' && i + 1 < n && "/?!".indexOf(s.charAt(i + 1)) >= 0 || c == '<' && i + 1 < n && Character.isLetter(s.charAt(i + 1)) ? s.indexOf('>', i) : -1;
			if (s.startsWith("<!--", i))
				end = s.indexOf("-->", i) < 0 ? n - 1 : s.indexOf("-->", i) + 2;
			if (end < 0) {
				txt.append(c);
				i++;
				continue;
			}
			String tag = s.substring(i + 1, end);
			i = end + 1;
			El cur = stack.get(stack.size() - 1);
			if (tag.startsWith("?") || tag.startsWith("!"))
				continue;
			if (tag.startsWith("/")) {
				String nm = tag.substring(1).trim();
				for (int d = stack.size() - 1; d > 0; d--)
					if (stack.get(d).name.equals(nm)) {
						while (stack.size() > d)
							close(stack.remove(stack.size() - 1), txt);
						break;
					}
				continue;
			}
			boolean empty = tag.endsWith("/");
			if (empty)
				tag = tag.substring(0, tag.length() - 1);
			String[] p = tag.trim().split("\\s+", 2);
			El e = new El(p[0]);
			if (p.length > 1)
				for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("([\\w:-]+)\\s*=\\s*[\"']([^\"']*)[\"']").matcher(p[1]); m.find();)
					e.attrs.put(m.group(1), decode(m.group(2)));
			txt.setLength(0); // text before a child is layout
			cur.kids.add(e);
			if (!empty)
				stack.add(e);
		}
		while (stack.size() > 1)
			close(stack.remove(stack.size() - 1), txt);
		return top.kids.isEmpty() ? null : top.kids.get(0);
	}

	private static void close(El e, StringBuilder txt) {
		if (e.kids.isEmpty() && e.text == null && txt.length() > 0)
			e.text = decode(txt.toString());
		txt.setLength(0);
	}

	static String decode(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi > i && semi - i < 10) {
				String ent = s.substring(i + 1, semi);
				String r = ent.equals("amp") ? "&" : ent.equals("lt") ? "<" : ent.equals("gt") ? ">" : ent.equals("quot") ? "\"" : ent.equals("apos") ? "'" : null;
				try {
					if (r == null && ent.startsWith("#x"))
						r = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
					else if (r == null && ent.startsWith("#"))
						r = new String(Character.toChars(Integer.parseInt(ent.substring(1))));
				} catch (IllegalArgumentException ignore) {
				}
				if (r != null) {
					sb.append(r);
					i = semi;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	// dates: the app's file timestamp, in the JVM's time zone -------------------

	static String fmt(Date d) {
		String r = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss.SSS").format(d);
		return r.endsWith("--00-00-00.000") ? r.substring(0, 10) : r.endsWith("-00.000") ? r.substring(0, 17) : r.endsWith(".000") ? r.substring(0, 20) : r;
	}

	static Date parseDate(String s) {
		if (s == null)
			return null;
		s = s.trim();
		String[] pats = { "yyyy-MM-dd--HH-mm-ss.SSS", "yyyy-MM-dd--HH-mm-ss", "yyyy-MM-dd--HH-mm", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd.MM.yyyy" };
		for (String p : pats)
			if (p.length() == s.length() || p.equals("dd.MM.yyyy") && s.length() >= 8 && s.length() <= 10)
				try {
					SimpleDateFormat f = new SimpleDateFormat(p);
					f.setLenient(false);
					return f.parse(s);
				} catch (ParseException ignore) {
				}
		return null;
	}

	/** Seed shorthand: "+2d20:30" = that day from today at 20:30, "-3h" = three hours ago. */
	static String relative(String s) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("([+-]\\d+)([dh])(?:(\\d\\d):?(\\d\\d))?").matcher(s == null ? "" : s.trim());
		if (!m.matches())
			return s;
		Calendar c = Calendar.getInstance();
		int v = Integer.parseInt(m.group(1).replace("+", ""));
		if (m.group(2).equals("h")) {
			c.add(Calendar.HOUR_OF_DAY, v);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		} else {
			c.add(Calendar.DAY_OF_MONTH, v);
			c.set(Calendar.HOUR_OF_DAY, m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
			c.set(Calendar.MINUTE, m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return fmt(c.getTime());
	}
}
