/*
 * Holds the settings of one client id and moves them to and from a <config> element. readFrom
 * fills the fields from matching child entries and escapes the two URIs and the header insert with
 * XmlEntities as it stores them. writeXml unescapes those same three when it prints them, so the
 * fields hold the escaped form between the two calls. Both numeric settings are read with a
 * default of 0, and only values above 0 are written.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Contains the config options under a client id.
 */
public class ClientConfig implements XmlWritable {
	private String clientId = null;
	private String secret = null;
	private String baseAppUri = null;
	private String baseWaitUri = null;
	private String htmlHeaderInsert = null;
	/**
	 * A value of 0 is treated as absent: writeXml leaves it out, and reading that output gives 0
	 * again.
	 */
	private int adminLevel = 0;
	private int protocolVersion = 0;

	public String getClientId() {
		return clientId;
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;

		out.println("<config>");
		if (formated)
			((IndentingWriter) out).indent();

		if (clientId != null)
			out.println("<clientid>" + clientId + "</clientid>");

		if (secret != null)
			out.println("<secret>" + secret + "</secret>");
		
		// Example: an adminLevel of 0 produces no <adminlevel> line, and reading the result leaves
		// adminLevel at its default of 0.
		if (adminLevel > 0)
			out.println("<adminlevel>" + adminLevel + "</adminlevel>");
		if (baseWaitUri != null)
			out.println("<basewaituri>" + XmlEntities.unescape(baseWaitUri)
					+ "</basewaituri>");
		
		if (baseAppUri != null)
			out.println("<baseappuri>" + XmlEntities.unescape(baseAppUri)
					+ "</baseappuri>");
		if (htmlHeaderInsert != null)
			out.println("<htmlheaderinsert>"
					+ XmlEntities.unescape(htmlHeaderInsert) + "</htmlheaderinsert>");
		if (protocolVersion > 0)
			out.println("<protocolversion>" + protocolVersion
					+ "</protocolversion>");

		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</config>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		boolean res = xi.expect("config");
		if (!res)
			throw new XmlParseException("No 'config' found: "
					+ xi.getSourceType());

		// Consumes the opening <config> tag that expect confirmed, so the loop sees only the
		// content.
		xi.next();

		while (xi.hasNext()) {
			XmlNode tmp = xi.next();
			if (tmp instanceof XmlAttributeRef) {
				XmlAttributeRef ae = (XmlAttributeRef) tmp;
				String name = ae.getName();

				// An entry named config, the element's own name, is passed over silently; any
				// other unknown name is reported on standard error and skipped.
				if (name.equals("clientid"))
					this.clientId = ae.getValue();
				else if (name.equals("secret"))
					this.secret = ae.getValue();
				else if (name.equals("basewaituri"))
					this.baseWaitUri = XmlEntities.escape(ae.getValue());
				else if (name.equals("baseappuri"))
					this.baseAppUri = XmlEntities.escape(ae.getValue());
				else if (name.equals("htmlheaderinsert"))
					this.htmlHeaderInsert = XmlEntities.escape(ae.getValue());
				else if (name.equals("adminlevel"))
					this.adminLevel = ae.asInt(0);
				else if (name.equals("protocolversion"))
					this.protocolVersion = ae.asInt(0);
				else if (!name.equals("config"))
					System.err.println("Ignoring unknown element '" + name
							+ "' in <config>");
			}
		}
	}

	public String getSecret() {
		return secret;
	}
}
