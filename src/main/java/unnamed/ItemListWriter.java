package unnamed;

import java.io.PrintWriter;

/**
 * Writes and reads the payloads of a Batch as a syncdatalist element, one wrapper element per
 * payload, the same XML a payload has in its node file.
 */
public class ItemListWriter implements XmlWritable {
	private final Batch batch;

	public ItemListWriter(Batch batch) {
		this.batch = batch;
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;

		out.println("<syncdatalist>");
		if (formated)
			((IndentingWriter) out).indent();

		for (Payload item : batch) {
			XmlWritable xml = NodeLoader.loadNodeFromData(item);
			if (xml != null)
				xml.writeXml(out);
		}

		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</syncdatalist>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		if (!xi.expect("syncdatalist"))
			throw new XmlParseException("No 'syncdatalist' found: "
					+ xi.getSourceType());

		xi.next();

		while (xi.hasNext()) {
			XmlNode tmp = xi.next();
			if (tmp instanceof XmlTagOpen) {
				String name = ((XmlTagOpen) tmp).getName();
				XmlWritable xml = NodeLoader.loadNodeByName(name);
				if (!(xml instanceof DataHolder)) {
					System.err.println("Ignoring unknown node '" + name
							+ "' in <syncdatalist>");
					xi.skipElement();
					continue;
				}
				xml.readFrom(xi.copy());
				Payload data = ((DataHolder<?>) xml).getData();
				if (data != null)
					batch.add(data);
			}
		}
	}
}
