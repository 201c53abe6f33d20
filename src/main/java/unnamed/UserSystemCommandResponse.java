package unnamed;

import java.io.PrintWriter;

/** The answer to a user's system command, with the label to show; the label may be null. */
public class UserSystemCommandResponse implements ResponseItem {
	private String responseLabel;

	public UserSystemCommandResponse(String responseLabel) {
		this.responseLabel = responseLabel;
	}

	public String getResponseLabel() {
		return responseLabel;
	}

	@Override
	public void writeXml(PrintWriter out) {
		out.println("<usersystemcommandresponse>");
		if (responseLabel != null)
			out.println("<responselabel>" + XmlEntities.escape(responseLabel) + "</responselabel>");
		out.println("</usersystemcommandresponse>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		while (xi.hasNext()) {
			XmlNode node = xi.next();
			if (node instanceof XmlAttributeRef && "responselabel".equals(((XmlAttributeRef) node).getSimpleName()))
				responseLabel = ((XmlAttributeRef) node).getContent();
		}
	}
}
