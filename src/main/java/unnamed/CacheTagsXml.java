package unnamed;

import java.io.PrintWriter;
import java.util.Collection;

public class CacheTagsXml implements XmlWritable {

	private final Collection<NamedItem> cacheTags;
	private String type;

	/**
	 * The collection is written as given and must accept add() when read into.
	 */
	public CacheTagsXml(Collection<NamedItem> tags, String type) {
		cacheTags = tags;
		this.type = type;
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean indent = out instanceof IndentingWriter;
		// The type attribute is written only when non-null.
		out.print("<cachetags");
		if (type != null) {
			out.print(" type=\"" + type + "\"");
		}
		out.println(">");
		if (indent) {
			((IndentingWriter) out).indent();
		}
		for (NamedItem cacheTag : cacheTags) {
			new CacheTagXml(cacheTag).writeXml(out);
		}
		if (indent) {
			((IndentingWriter) out).outdent();
		}
		out.println("</cachetags>");
	}

	@Override
	public void readFrom(XmlIterator in) throws XmlParseException {
		if (!in.expect("cachetags")) {
			throw new XmlParseException("No 'cachetags' found: " + in.getSourceType());
		}
		// opening tag
		XmlTagOpen tagOpen = (XmlTagOpen) in.next();
		this.type = tagOpen.getAttribute("type");
		// contents
		while (in.hasNext()) {
			XmlNode xmlNode = in.next();
			if (!(xmlNode instanceof XmlTagOpen) || (!"cachetag".equals(((XmlTagOpen) xmlNode).getContent()))) {
				continue;
			}
			NamedItem cacheTag = new NamedItem();
			// Each entry is parsed from in.copy(), so the child read does not advance this loop's
			// own iterator.
			new CacheTagXml(cacheTag).readFrom(in.copy());
			cacheTags.add(cacheTag);
		}
	}

	// two instances compare equal when their tags and type are equal
	@Override
	public boolean equals(Object o) {
		if (o instanceof CacheTagsXml) {
			CacheTagsXml other = (CacheTagsXml) o;
			return (cacheTags == null ? other.cacheTags == null : cacheTags.equals(other.cacheTags))
					&& (type == null ? other.type == null : type.equals(other.type));
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return 31 * (cacheTags == null ? 0 : cacheTags.hashCode()) + (type == null ? 0 : type.hashCode());
	}

}
