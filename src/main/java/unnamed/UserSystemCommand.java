package unnamed;

import java.io.PrintWriter;

/**
 * A user's system command for the server (usersystemcommand/command in the request's commandlist);
 * the server answers it with a UserSystemCommandResponse, DoneResponse or ErrorResponse.
 */
public class UserSystemCommand implements Command {
	private String command;

	public UserSystemCommand(String command) {
		this.command = command;
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;
		out.println("<usersystemcommand>");
		if (formated)
			((IndentingWriter) out).indent();
		if (command != null)
			out.println("<command>" + XmlEntities.escape(command) + "</command>");
		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</usersystemcommand>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		while (xi.hasNext()) {
			XmlNode node = xi.next();
			if (node instanceof XmlAttributeRef && "command".equals(((XmlAttributeRef) node).getSimpleName()))
				command = ((XmlAttributeRef) node).getContent();
		}
	}
}
