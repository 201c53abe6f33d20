package unnamed;

import java.io.PrintWriter;

/**
 * Writes and reads a NodeList as a syncnodelist element. Each node carries its id and type and
 * the sync fields under the column names of the sync table (SyncNodeMapper).
 */
public class SyncNodeListWriter implements XmlWritable {
	private final NodeList nodes;

	public SyncNodeListWriter(NodeList nodes) {
		this.nodes = nodes;
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;

		out.println("<syncnodelist>");
		if (formated)
			((IndentingWriter) out).indent();

		for (Node node : nodes) {
			out.println("<node>");
			if (formated)
				((IndentingWriter) out).indent();
			if (node.getName() != null)
				out.println("<nodeid>" + escapeXml(node.getName()) + "</nodeid>");
			if (node.getType() != null && node.getType() != MessageType.Undefined)
				out.println("<nodetype>" + node.getType().getCode() + "</nodetype>");
			out.println("<clientseq>" + node.getServerVersion() + "</clientseq>");
			if (node.getModified() != null)
				out.println("<clientmod>" + DateTools.formatFileTimestamp(node.getModified()) + "</clientmod>");
			out.println("<serverseq>" + node.getSize() + "</serverseq>");
			if (node.getSynced() != null)
				out.println("<servermod>" + DateTools.formatFileTimestamp(node.getSynced()) + "</servermod>");
			out.println("<servermade>" + node.isEnabled() + "</servermade>");
			out.println("<insync>" + node.isDeleted() + "</insync>");
			out.println("<deleted>" + node.isLocked() + "</deleted>");
			out.println("<temp>" + node.isHidden() + "</temp>");
			if (formated)
				((IndentingWriter) out).outdent();
			out.println("</node>");
		}

		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</syncnodelist>");
	}

	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		if (!xi.expect("syncnodelist"))
			throw new XmlParseException("No 'syncnodelist' found: "
					+ xi.getSourceType());

		xi.next();

		Node node = null;
		while (xi.hasNext()) {
			XmlNode tmp = xi.next();
			if (tmp instanceof XmlTagOpen) {
				if ("node".equals(((XmlTagOpen) tmp).getName())) {
					node = new Node();
					nodes.add(node);
				}
			} else if (node != null && tmp instanceof XmlAttributeRef) {
				XmlAttributeRef ae = (XmlAttributeRef) tmp;
				String name = ae.getName();
				if (name.equals("nodeid"))
					node.setName(ae.getValue());
				else if (name.equals("nodetype")) {
					MessageType type = MessageType.fromCode(ae.asInt(MessageType.Undefined.getCode()));
					node.setType(type == null ? MessageType.Undefined : type);
				} else if (name.equals("clientseq"))
					node.setServerVersion(ae.asLong(0));
				else if (name.equals("clientmod"))
					node.setModified(ae.asDate(null));
				else if (name.equals("serverseq"))
					node.setSize(ae.asLong(0));
				else if (name.equals("servermod"))
					node.setSynced(ae.asDate(null));
				else if (name.equals("servermade"))
					node.setEnabled(ae.asBoolean(false));
				else if (name.equals("insync"))
					node.setDeleted(ae.asBoolean(false));
				else if (name.equals("deleted"))
					node.setLocked(ae.asBoolean(false));
				else if (name.equals("temp"))
					node.setHidden(ae.asBoolean(false));
			}
		}
	}
}
