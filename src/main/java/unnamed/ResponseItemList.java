package unnamed;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of response items under the commandlist element; reading creates each item by its element
 * name, like CommandList.
 */
public class ResponseItemList implements Iterable<ResponseItem>, XmlWritable {
	private final ArrayList<ResponseItem> items = new ArrayList<ResponseItem>();

	public synchronized int getCommandCount() {
		return this.items.size();
	}

	@Override
	public synchronized void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;

		out.println("<commandlist>");
		if (formated)
			((IndentingWriter) out).indent();

		for (ResponseItem item : items)
			item.writeXml(out);

		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</commandlist>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		if (!xi.expect("commandlist"))
			throw new XmlParseException("No 'commandlist' found: "
					+ xi.getSourceType());

		xi.next();

		while (xi.hasNext()) {
			XmlNode tmp = xi.next();
			if (!(tmp instanceof XmlTagOpen))
				continue;
			String name = ((XmlTagOpen) tmp).getName();
			ResponseItem item;
			if ("account".equals(name))
				item = new XmlAccount();
			else if ("cachetagstate".equals(name))
				item = new CacheTagStateCommand();
			else if ("syncnodes".equals(name))
				item = new SyncNodesCommand(new SyncState());
			else if ("syncdata".equals(name))
				item = new SyncDataCommand(new Stats());
			else if ("usersystemcommandresponse".equals(name))
				item = new UserSystemCommandResponse(null);
			else if ("done".equals(name))
				item = new DoneResponse();
			else if ("error".equals(name))
				item = new ErrorResponse();
			else {
				System.err.println("Ignoring unknown item '" + name
						+ "' in <commandlist>");
				xi.skipElement();
				continue;
			}
			item.readFrom(xi.copy());
			this.items.add(item);
		}
	}

	@Override
	public Iterator<ResponseItem> iterator() {
		return this.items.iterator();
	}
}
