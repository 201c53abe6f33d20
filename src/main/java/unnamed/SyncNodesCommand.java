/*
 * Writes and reads a <syncnodes> element over a SyncState given by the caller: a status written as
 * a command value, a node sequence, the last server change time and an optional node list.
 * writeXml takes the values from the state and leaves out a null or Undefined status. readFrom
 * sets them back, maps a command value it cannot map to Undefined, and on <syncnodelist> attaches
 * a new NodeList that SyncNodeListWriter then fills.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Command carrying the sync state of nodes, optionally with a list of nodes.
 */

public class SyncNodesCommand implements Command, ResponseItem, XmlWritable {
	/**
	 * Kept by reference from the constructor, so readFrom changes the caller's state in place.
	 */
	private final SyncState state;

	public SyncNodesCommand(SyncState state) {
		this.state = state;
	}

	public SyncState getState() {
		return this.state;
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;

		out.println("<syncnodes>");
		if (formated)
			((IndentingWriter) out).indent();

		// The status goes out as getValue() and comes back through fromValue, so those two must
		// match for a round trip.
		if (state.getState() != null
				&& state.getState() != SyncState.Status.Undefined)
			out.println("<command>" + state.getState().getValue()
					+ "</command>");

		// A node sequence of zero or below is left out, so reading back keeps whatever one the
		// SyncState already had.
		if (state.getNodeSequence() > 0)
			out.println("<nodesequence>" + state.getNodeSequence() + "</nodesequence>");
		if (state.getLastServerModified() != null)
			out.println("<lastservermodified>"
					+ DateTools.formatFileTimestamp(state.getLastServerModified())
					+ "</lastservermodified>");
		if (state.getNodes() != null)
			new SyncNodeListWriter(state.getNodes()).writeXml(out);

		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</syncnodes>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		boolean res = xi.expect("syncnodes");
		if (!res)
			throw new XmlParseException("No 'syncnodes' found: "
					+ xi.getSourceType());

		@SuppressWarnings("unused")
		XmlTagOpen top = (XmlTagOpen) xi.next();

		while (xi.hasNext()) {
			XmlNode tmp = xi.next();
			if (tmp instanceof XmlTagOpen) {
				XmlTagOpen to = (XmlTagOpen) tmp;
				if ("syncnodelist".equals(to.getName())) {
					// Attached before reading, so the NodeList stays on the state even if reading
					// the list throws.
					NodeList nodes = new NodeList();
					this.state.setNodes(nodes);
					new SyncNodeListWriter(nodes).readFrom(xi.copy());
				}
			} else if (tmp instanceof XmlAttributeRef) {
				XmlAttributeRef ae = (XmlAttributeRef) tmp;
				String name = ae.getName();
				String value = ae.getValue();

				// A null from fromValue becomes Undefined; for example, a command value with no
				// mapping becomes Undefined, and writeXml then leaves it out.
				if (name.equals("command"))
					this.state.setState(SyncState.Status
							.fromValue(value) != null ? SyncState.Status
							.fromValue(value) : SyncState.Status.Undefined);
				else if (name.equals("nodesequence"))
					this.state.setNodeSequence(ae.asLong(0));
				else if (name.equals("lastservermodified"))
					this.state.setLastServerModified(ae.asDate(null));
			}
		}
	}

}
