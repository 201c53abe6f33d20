package unnamed;

import java.io.PrintWriter;

/** A response telling that a request failed, with the reason: &lt;error&gt;&lt;errortext&gt;. */
public class ErrorResponse implements ResponseItem {
	private String errorText;

	public ErrorResponse() {
	}

	public ErrorResponse(String errorText) {
		this.errorText = errorText;
	}

	public String getErrorText() {
		return errorText;
	}

	@Override
	public void writeXml(PrintWriter xml) {
		xml.println("<error>");
		if (errorText != null)
			xml.println("<errortext>" + errorText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</errortext>");
		xml.println("</error>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		if (!xi.expect("error"))
			throw new XmlParseException("No 'error' found: " + xi.getSourceType());
		xi.next();
		while (xi.hasNext()) {
			XmlNode tmp = xi.next();
			if (tmp instanceof XmlAttributeRef && ((XmlAttributeRef) tmp).getName().equals("errortext"))
				errorText = ((XmlAttributeRef) tmp).getValue();
		}
	}
}
