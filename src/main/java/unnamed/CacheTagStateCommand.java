/*
 * Encodes and decodes a <cachetagstate> element that holds an optional command string and an
 * optional collection of tags of one type. writeXml prints the command, then hands the tags and
 * their type to CacheTagsXml. readFrom does the reverse: it stores the command value, and on a
 * <cachetags> tag it builds a new list, takes the type from that tag's type attribute and lets
 * CacheTagsXml fill the list from a copy of the iterator.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Command carrying a command string and an optional list of cache tags of a
 * given type.
 */

public class CacheTagStateCommand implements Command, ResponseItem {
	private String command = null;
	private Collection<NamedItem> tags = null;
	private String tagType = null;

	@Override
	public void writeXml(PrintWriter out) {
		// Indenting happens only on an IndentingWriter; a plain PrintWriter gets the same lines
		// without indentation.
		boolean formated = out instanceof IndentingWriter;

		out.println("<cachetagstate>");
		if (formated)
			((IndentingWriter) out).indent();

		if (command != null)
			out.println("<command>" + command + "</command>");

		if (tags != null)
			new CacheTagsXml(tags, tagType).writeXml(out);

		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</cachetagstate>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		boolean res = xi.expect("cachetagstate");
		if (!res)
			throw new XmlParseException("No 'cachetagstate' found: "
					+ xi.getSourceType());

		// Steps past the opening tag that expect confirmed; the cast throws ClassCastException if
		// that node is not an opening tag.
		@SuppressWarnings("unused")
		XmlTagOpen top = (XmlTagOpen) xi.next();

		while (xi.hasNext()) {
			XmlNode tmp = xi.next();
			if (tmp instanceof XmlTagOpen) {
				XmlTagOpen to = (XmlTagOpen) tmp;
				if ("cachetags".equals(to.getName())) {
					// Each <cachetags> tag replaces any list read before it, so only the last one
					// is kept.
					tags = new ArrayList<NamedItem>();
					tagType = to.getAttribute("type");
					CacheTagsXml cachetags = new CacheTagsXml(tags, tagType);
					cachetags.readFrom((xi.copy()));
				}
			} else if (tmp instanceof XmlAttributeRef) {
				XmlAttributeRef ae = (XmlAttributeRef) tmp;
				String name = ae.getName();

				if (name.equals("command"))
					this.command = ae.getValue();

				else if (!name.equals("cachetagstate"))
					System.err
							.println("Ignoring unknown element '" + name
									+ "' in <cachetagstate>");
			}
		}
	}
}
