/*
 * Builds and parses the reply to a device as <lookooresponse>: device id, access sequence,
 * creation time and a ResponseItemList of items. writeXml prints the fields, and the list only
 * when it has items. readFrom fills the fields from child entries and rebuilds the list from a
 * nested <commandlist> tag. Iterating the response yields its items in list order.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;

/**
 * Response to a device, encoding and decoding its fields and its list of
 * response items.
 */
public class LookooResponse implements Iterable<ResponseItem>, XmlWritable {
	private String deviceId = null;
	/**
	 * 0 is still written because the check is >= 0; only a negative value is left out.
	 */
	private long accessSequence = 0;
	private Date created = null;

	private ResponseItemList commands = new ResponseItemList();

	@Override
	public void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;

		out.println("<lookooresponse>");
		if (formated)
			((IndentingWriter) out).indent();

		if (deviceId != null)
			out.println("<deviceid>" + deviceId + "</deviceid>");

		// Write only >= 0
		if (accessSequence >= 0)
			out.println("<accesssequence>" + accessSequence
					+ "</accesssequence>");

		if (created != null)
			out.println("<created>" + DateTools.formatFileTimestamp(created)
					+ "</created>");

		// With no items no list is written, and reading that output keeps a new, empty
		// ResponseItemList.
		if (commands != null && commands.getCommandCount() > 0)
			commands.writeXml(out);

		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</lookooresponse>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		boolean res = xi.expect("lookooresponse");
		if (!res)
			throw new XmlParseException("No 'lookooresponse' found: "
					+ xi.getSourceType());

		// Consumes the opening <lookooresponse> tag so the loop sees only the content.
		xi.next();

		while (xi.hasNext()) {
			XmlNode tmp = xi.next();

			if (tmp instanceof XmlTagOpen) {
				XmlTagOpen xo = (XmlTagOpen) tmp;
				if ("commandlist".equals(xo.getName())) {
					// Any items held before are replaced by the list read here.
					this.commands = new ResponseItemList();
					this.commands.readFrom((xi.copy()));
				}
			} else if (tmp instanceof XmlAttributeRef) {
				XmlAttributeRef ae = (XmlAttributeRef) tmp;
				String name = ae.getName();

				if (name.equals("deviceid"))
					this.deviceId = ae.getValue();
				else if (name.equals("accesssequence"))
					this.accessSequence = ae.asLong(0);
				else if (name.equals("created"))
					this.created = ae.asDate(null);
				else if (!name.equals("lookooresponse"))
					System.err.println("Ignoring unknown element '" + name
							+ "' in <lookooresponse>");
			}
		}
	}

	@Override
	public Iterator<ResponseItem> iterator() {
		return this.commands.iterator();
	}
}
