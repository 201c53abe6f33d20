package unnamed;

import java.io.PrintWriter;

public class CacheTagXml implements XmlWritable {

	private final NamedItem cacheTag;

	public CacheTagXml(NamedItem cacheTag) {
		this.cacheTag = cacheTag;
	}

	/**
	 * Numeric fields are written only when positive. A zero or negative value is left out, and
	 * reading then leaves that field untouched.
	 */
	@Override
	public void writeXml(PrintWriter out) {
		boolean indent = out instanceof IndentingWriter;
		out.println("<cachetag>");
		if (indent) {
			((IndentingWriter) out).indent();
		}
		if (cacheTag.getClientId() != null) {
			out.println("<clientid>" + cacheTag.getClientId() + "</clientid>");
		}
		if (cacheTag.getName() != null) {
			// The name is held escaped. It is unescaped on write and escaped again in readFrom, so
			// the two calls must stay paired.
			out.println("<tagvalue>" + XmlEntities.unescape(cacheTag.getName()) + "</tagvalue>");
		}
		if (cacheTag.getCount() > 0) {
			out.println("<sound>" + cacheTag.getCount() + "</sound>");
		}
		if (cacheTag.getSize() > 0) {
			out.println("<signals>" + cacheTag.getSize() + "</signals>");
		}
		if (cacheTag.getClientSeq() > 0) {
			out.println("<clientseq>" + cacheTag.getClientSeq() + "</clientseq>");
		}
		if (cacheTag.getServerSeq() > 0) {
			out.println("<serverseq>" + cacheTag.getServerSeq() + "</serverseq>");
		}
		if (indent) {
			((IndentingWriter) out).outdent();
		}
		out.println("</cachetag>");
	}

	@Override
	public void readFrom(XmlIterator in) throws XmlParseException {
		if (!in.expect("cachetag")) {
			throw new XmlParseException("No 'cachetag' found: " + in.getSourceType());
		}
		// opening tag
		in.next();
		// contents
		while (in.hasNext()) {
			// Reads until the iterator is exhausted, not just to the closing tag. Non-leaf nodes
			// are skipped.
			XmlNode node = in.next();
			if (!(node instanceof XmlAttributeRef)) {
				continue;
			}
			XmlAttributeRef content = (XmlAttributeRef) node;
			String name = content.getSimpleName();
			if (name.equals("clientid")) {
				cacheTag.setClientId(content.getContent());
			} else if (name.equals("tagvalue")) {
				cacheTag.setName(XmlEntities.escape(content.getContent()));
			} else if (name.equals("sound")) {
				cacheTag.setCount(content.asInt(0));
			} else if (name.equals("signals")) {
				cacheTag.setSize(content.asInt(0));
			} else if (name.equals("clientseq")) {
				cacheTag.setClientSeq(content.asLong(0));
			} else if (name.equals("serverseq")) {
				cacheTag.setServerSeq(content.asLong(0));
			} else if (name.equals("cachetag")) {
				// ignore
			} else {
				// Unknown elements are reported on standard error and otherwise ignored.
				System.err.println("Ignoring unknown element '" + name + "' in <cachetag>");
			}
		}
	}

}
