/*
 * Keeps an ordered list of commands and writes them inside <commandlist>, one element per command.
 * readFrom picks a command class from each opening tag's name (account, cachetagstate, syncnodes
 * or syncdata), lets that object read itself from a copy of the iterator, and then appends it.
 * size, add and writeXml synchronize on the list; readFrom and iterator do not.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 * List of commands; reading creates each command by its element name.
 * 
 * <p>
 * Note - the iterator is not synced. Thread-safety must be external/explicitly
 * handled.
 * 
 */

public class CommandList implements Iterable<Command>, XmlWritable {
	protected transient long counter = 0;
	private final TimestampedList<Command> commands = new TimestampedList<Command>();

	public CommandList() {
	}

	public synchronized int size() {
		return this.commands.size();
	}

	/**
	 * Rejects null with a NullPointerException, so writeXml never calls writeXml on a null entry.
	 */
	public synchronized void add(final Command command) {
		if (command == null)
			throw new NullPointerException();

		this.commands.add(command);
	}

	@Override
	public synchronized void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;

		out.println("<commandlist>");
		if (formated)
			((IndentingWriter) out).indent();

		Iterator<Command> cmds = commands.iterator();
		while (cmds.hasNext()) {
			Command cmd = cmds.next();
			cmd.writeXml(out);
		}

		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</commandlist>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		boolean res = xi.expect("commandlist");
		if (!res)
			throw new XmlParseException("No 'commandlist' found: "
					+ xi.getSourceType());

		@SuppressWarnings("unused")
		XmlTagOpen top = (XmlTagOpen) xi.next();

		while (xi.hasNext()) {
			XmlNode tmp = xi.next();

			if (tmp instanceof XmlTagOpen) {
				XmlTagOpen xo = (XmlTagOpen) tmp;
				String name = xo.getName();
				Command cmd = null;

				if ("account".equals(name)) {
					XmlAccount xml = new XmlAccount();
					cmd = xml;
					xml.readFrom(xi.copy());

				} else if ("cachetagstate".equals(name)) {
					CacheTagStateCommand xml = new CacheTagStateCommand();
					cmd = xml;
					xml.readFrom(xi.copy());

				} else if ("syncnodes".equals(name)) {
					// SyncNodesCommand and SyncDataCommand read into a holder they are given, so
					// each gets a fresh SyncState or Stats here.
					SyncNodesCommand xml = new SyncNodesCommand(new SyncState());
					cmd = xml;
					xml.readFrom(xi.copy());

				} else if ("syncdata".equals(name)) {
					SyncDataCommand xml = new SyncDataCommand(new Stats());
					cmd = xml;
					xml.readFrom(xi.copy());

				} else {
					// An unknown tag is reported and skipped as a whole element, and continue
					// keeps anything for it out of the list.
					System.err.println("Ignoring unknown command '"
							+ xo.getName() + "' in <commandlist>");
					xi.skipElement();
					continue;
				}

				this.commands.add(cmd);
			}
		}
	}

	@Override
	public Iterator<Command> iterator() {
		return this.commands.iterator();
	}
}
