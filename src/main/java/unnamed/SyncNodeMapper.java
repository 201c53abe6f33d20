/*
 * Copies a Node's fields into a ContentValues row of syncnodes and back from a cursor row. Each
 * column is read back into the same Node property it was written from. Column and property names
 * differ: clientseq holds the server version, serverseq the size, servermade the enabled flag,
 * insync the deleted flag, deleted the locked flag and temp the hidden flag. Dates pass through
 * TimestampFormat.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class SyncNodeMapper {
	private final Node node;
	public SyncNodeMapper(Node node) {
		this.node = node;
	}
	/**
	 * Column indexes are resolved from the first cursor seen and cached in static fields for the
	 * process. Every cursor passed to fromCursor must therefore have the same column order. All
	 * queries in SyncNodeDao select every syncnodes column.
	 */
	private static boolean columnsResolved = false;
	private static int idColumn = -1;
	private static int typeColumn = -1;
	private static int clientSeqColumn = -1;
	private static int clientModColumn = -1;
	private static int serverSeqColumn = -1;
	private static int serverModColumn = -1;
	private static int serverMadeColumn = -1;
	private static int inSyncColumn = -1;
	private static int deletedColumn = -1;
	private static int tempColumn = -1;
	private static void resolveColumns(Cursor c) {
		if (columnsResolved) {
			return;
		}
		idColumn = c.getColumnIndex("nodeid");
		typeColumn = c.getColumnIndex("nodetype");
		clientSeqColumn = c.getColumnIndex("clientseq");
		clientModColumn = c.getColumnIndex("clientmod");
		serverSeqColumn = c.getColumnIndex("serverseq");
		serverModColumn = c.getColumnIndex("servermod");
		serverMadeColumn = c.getColumnIndex("servermade");
		inSyncColumn = c.getColumnIndex("insync");
		deletedColumn = c.getColumnIndex("deleted");
		tempColumn = c.getColumnIndex("temp");
		columnsResolved = true;
	}
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("nodeid", node.getId());
		MessageType messageType = node.getType();
		// A node without a type is stored as Undefined, and an unknown code read back also becomes
		// Undefined.
		if (messageType == null) {
			messageType = MessageType.Undefined;
		}
		values.put("nodetype", messageType.getCode());
		values.put("clientseq", node.getServerVersion());
		// A null date is stored as a null column and reads back as null. Text that fails to parse
		// also reads back as null.
		values.put("clientmod", TimestampFormat.format(node.getModified()));
		values.put("serverseq", node.getSize());
		values.put("servermod", TimestampFormat.format(node.getSynced()));
		values.put("servermade", node.isEnabled() ? 1 : 0);
		values.put("insync", node.isDeleted() ? 1 : 0);
		values.put("deleted", node.isLocked() ? 1 : 0);
		values.put("temp", node.isHidden() ? 1 : 0);
		return values;
	}
	public void fromCursor(Cursor c) {
		resolveColumns(c);
		node.setId(c.getString(idColumn));
		MessageType messageType = MessageType.fromCode(c.getInt(typeColumn));
		if (messageType == null) {
			messageType = MessageType.Undefined;
		}
		node.setType(messageType);
		node.setServerVersion(c.getLong(clientSeqColumn));
		node.setModified(TimestampFormat.parse(c.getString(clientModColumn)));
		node.setSize(c.getLong(serverSeqColumn));
		node.setSynced(TimestampFormat.parse(c.getString(serverModColumn)));
		node.setEnabled(c.getInt(serverMadeColumn) != 0);
		node.setDeleted(c.getInt(inSyncColumn) != 0);
		node.setLocked(c.getInt(deletedColumn) != 0);
		node.setHidden(c.getInt(tempColumn) != 0);
	}
}
