/*
 * Writes and reads a <syncdata> element over a Stats object given by the caller: part numbering,
 * node sequence, last server change time and an optional Batch. writeXml reads the values through
 * the Stats getters. readFrom writes them back through the setters, and on <syncdatalist> it
 * attaches a new Batch that ItemListWriter then fills. Callers get the result through getData.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Command carrying a part of the synchronized data, optionally with a list of
 * data items.
 */

public class SyncDataCommand implements Command, ResponseItem, XmlWritable {
	/**
	 * Kept by reference from the constructor, so readFrom changes the caller's object in place.
	 */
	private final Stats data;

	public SyncDataCommand(Stats data) {
		this.data = data;
	}

	public Stats getData() {
		return this.data;
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;

		out.println("<syncdata>");
		if (formated)
			((IndentingWriter) out).indent();

		// Zero and negative values are left out, so a reader keeps its Stats defaults for them.
		if (data.getPart() > 0)
			out.println("<part>" + data.getPart() + "</part>");
		if (data.getTotalParts() > 0)
			out.println("<totalparts>" + data.getTotalParts() + "</totalparts>");
		if (data.getNodeSequence() > 0)
			out.println("<nodesequence>" + data.getNodeSequence() + "</nodesequence>");
		if (data.getLastServerModified() != null)
			out.println("<lastservermodified>"
					+ DateTools.formatFileTimestamp(data.getLastServerModified())
					+ "</lastservermodified>");

		// A null batch writes no item list.
		if (data.getBatch() != null)
			new ItemListWriter(data.getBatch()).writeXml(out);

		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</syncdata>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		boolean res = xi.expect("syncdata");
		if (!res)
			throw new XmlParseException("No 'syncdata' found: "
					+ xi.getSourceType());

		@SuppressWarnings("unused")
		XmlTagOpen top = (XmlTagOpen) xi.next();

		while (xi.hasNext()) {
			XmlNode tmp = xi.next();
			if (tmp instanceof XmlTagOpen) {
				XmlTagOpen to = (XmlTagOpen) tmp;

				if ("syncdatalist".equals(to.getName())) {
					// The Batch is attached before its items are read, so it stays on data even if
					// reading the items throws.
					Batch batch = new Batch();
					data.setBatch(batch);

					new ItemListWriter(batch).readFrom(xi.copy());
				}
			} else if (tmp instanceof XmlAttributeRef) {
				XmlAttributeRef ae = (XmlAttributeRef) tmp;
				String name = ae.getName();
				String value = ae.getValue();

				// Unknown names are dropped here without any message.
				if (name.equals("part"))
					data.setPart(ae.asInt(0));
				else if (name.equals("totalparts"))
					data.setTotalParts(ae.asInt(0));
				else if (name.equals("nodesequence"))
					data.setNodeSequence(ae.asLong(0));
				else if (name.equals("lastservermodified"))
					data.setLastServerModified(ae.asDate(null));

			}
		}
	}
}
