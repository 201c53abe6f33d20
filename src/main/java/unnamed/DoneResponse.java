package unnamed;

import java.io.PrintWriter;

/** A response telling that a request was carried out: &lt;done/&gt;. */
public class DoneResponse implements ResponseItem {

	@Override
	public void writeXml(PrintWriter xml) {
		xml.println("<done></done>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		if (!xi.expect("done"))
			throw new XmlParseException("No 'done' found: " + xi.getSourceType());
		while (xi.hasNext())
			xi.next();
	}
}
