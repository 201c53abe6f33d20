package unnamed;

import java.io.PrintWriter;

/**
 * An id and one date, each written only when non-null, in the same shape as ChatsConfigXml.
 */
public class CouponsConfigXml implements DataHolder, XmlWritable {

	public static final String TAG = MessageType.CouponsConfig.getName();

	private final CouponsConfigEntry couponsConfig;

	public CouponsConfigXml(CouponsConfigEntry couponsConfig) {
		this.couponsConfig = couponsConfig;
	}

	@Override
	public Payload getData() {
		return getCouponsConfig();
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean indent = out instanceof IndentingWriter;
		// attributes
		out.println("<" + TAG + ">");
		if (indent) {
			((IndentingWriter) out).indent();
		}
		if (couponsConfig.getId() != null) {
			out.println("<couponsconfigid>" + couponsConfig.getId() + "</couponsconfigid>");
		}
		if (couponsConfig.getLastModified() != null) {
			out.println("<lastmodified>" + DateTools.formatFileTimestamp(couponsConfig.getLastModified()) + "</lastmodified>");
		}
		if (indent) {
			((IndentingWriter) out).outdent();
		}
		out.println("</" + TAG + ">");
	}

	@Override
	public void readFrom(XmlIterator in) throws XmlParseException {
		// opening tag
		if (!in.expect(TAG)) {
			throw new XmlParseException("No '" + TAG + "' found: " + in.getSourceType());
		}
		XmlTagOpen entity = (XmlTagOpen) in.next();

		// contents
		while (in.hasNext()) {
			// Scans to the end of the iterator. Non-leaf nodes and unknown names are skipped.
			XmlNode xmlNode = in.next();
			// skip nested tags
			if (!(xmlNode instanceof XmlAttributeRef)) {
				continue;
			}
			XmlAttributeRef content = (XmlAttributeRef) xmlNode;
			String name = content.getSimpleName();
			String value = content.getContent();
			if (name.equals("couponsconfigid")) {
				couponsConfig.setId(value);
			} else if (name.equals("lastmodified")) {
				couponsConfig.setLastModified(content.asDate(null));
			}
		}
	}

	public CouponsConfigEntry getCouponsConfig() {
		return couponsConfig;
	}

}
