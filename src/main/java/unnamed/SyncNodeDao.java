/*
 * Reads and writes rows of the syncnodes table through an open SQLiteDatabase passed in by the
 * caller, and never closes that database. Rows map to and from Node objects through
 * SyncNodeMapper. The finders close their cursors before returning and give null, not an empty
 * list, when no row matches.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SyncNodeDao {
	private final SQLiteDatabase database;
	public SyncNodeDao(SQLiteDatabase database) {
		this.database = database;
	}
	public long countEntries() {
		return DatabaseUtils.queryNumEntries(database, "syncnodes", null);
	}
	/**
	 * Modifies the caller's collection in place. Every id that has a row is removed from it, then
	 * the ids of rows not in it are passed to deleteByNodeId. Returns the total number of rows deleted.
	 */
	public long deleteNotIn(Collection<String> filesOnDevice) {
		Cursor c = database.query("syncnodes", null, null, null, null, null, null);
		if (c == null) {
			return 0L;
		}
		if (!c.moveToFirst()) {
			c.close();
			return 0L;
		}
		// One Node is reused for every row. fromCursor sets every mapped field, so no value
		// carries over from the previous row.
		Node node = new Node();
		List<String> staleIds = new ArrayList<String>();
		// The cursor advances before the null-id check, so continue never revisits a row. Example:
		// rows a, b, c and a collection {b, d} leave the collection as {d}, delete a and c, and
		// return 2.
		while (!c.isAfterLast()) {
			SyncNodeMapper syncNodeMapper = new SyncNodeMapper(node);
			syncNodeMapper.fromCursor(c);
			c.moveToNext();
			String nodeId = node.getId();
			if (nodeId == null) {
				continue;
			}
			if (filesOnDevice.contains(nodeId)) {
				filesOnDevice.remove(nodeId); // remaining nodes
			} else {
				staleIds.add(nodeId);
			}
		}
		c.close();
		long rc = 0L;
		// Deletion starts only after the cursor is closed, so no row is removed while the table is
		// still being read.
		for (String nodeId : staleIds) {
			rc += deleteByNodeId(nodeId);
		}
		return rc;
	}
	/**
	 * nodeid is the primary key, so at most one row matches. That row is returned, or null when
	 * there is none.
	 */
	public Node findByNodeId(String nodeId) {
		String selection = "nodeid=?";
		Cursor c = database.query("syncnodes", null,
				selection, new String[] { String.valueOf(nodeId) }, null, null, null);
		if (c == null) {
			return null;
		}
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		Node node = new Node();
		SyncNodeMapper syncNodeMapper = new SyncNodeMapper(node);
		syncNodeMapper.fromCursor(c);
		c.close();
		return node;
	}
	public NodeList findByType(MessageType messageType) {
		// The type code is spliced into the SQL as an integer literal, so for example code 7 gives
		// nodetype=7.
		String selection = "nodetype=" + messageType.getCode() + "";
		Cursor c = database.query("syncnodes", null,
				selection, null, null, null, null);
		if (c == null) {
			return null;
		}
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		NodeList nodeList = new NodeList();
		while (!c.isAfterLast()) {
			Node node = new Node();
			SyncNodeMapper syncNodeMapper = new SyncNodeMapper(node);
			syncNodeMapper.fromCursor(c);
			nodeList.add(node);
			c.moveToNext();
		}
		c.close();
		return nodeList;
	}
	public void insert(Node node) {
		SyncNodeMapper syncNodeMapper = new SyncNodeMapper(node);
		ContentValues values = syncNodeMapper.toContentValues();
		// insert returns -1 on failure, for instance a second row with an existing nodeid. The
		// failure is logged, not thrown.
		long rc = database.insert("syncnodes", null, values);
		if (rc == -1L) {
			String nodeId = node.getId();
			System.err.println("Sync node '" + nodeId + "' not inserted.");
		}
	}
	public long deleteByNodeId(String nodeId) {
		String selection = "nodeid=?";
		long rc = database.delete("syncnodes", selection, new String[] { String.valueOf(nodeId) });
		if (rc == 0L) {
			System.err.println("Sync node '" + nodeId + "' not deleted from database.");
		}
		return rc;
	}
	public NodeList findUnsynced() {
		// Rows come oldest first, because clientmod holds fixed-width yyyy-MM-dd HH:mm:ss.SSS text
		// whose text order matches time order. SQLite sorts NULL timestamps first. SyncNodeMapper
		// writes the insync column from Node.isDeleted.
		Cursor c = database.query("syncnodes", null, "insync=0", null, null, null, "clientmod");
		if (c == null) {
			return null;
		}
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		NodeList nodeList = new NodeList();
		while (!c.isAfterLast()) {
			Node node = new Node();
			SyncNodeMapper syncNodeMapper = new SyncNodeMapper(node);
			syncNodeMapper.fromCursor(c);
			nodeList.add(node);
			c.moveToNext();
		}
		c.close();
		return nodeList;
	}
	/**
	 * update never inserts. When no row has the node's id, nothing changes and the miss is only
	 * logged.
	 */
	public void update(Node node) {
		SyncNodeMapper syncNodeMapper = new SyncNodeMapper(node);
		ContentValues values = syncNodeMapper.toContentValues();
		String nodeId = node.getId();
		String selection = "nodeid=?";
		long rc = database.update("syncnodes", values, selection, new String[] { String.valueOf(nodeId) });
		if (rc == 0L) {
			System.err.println("Sync node '" + nodeId + "' not updated.");
		}
	}
	/**
	 * SQLite lets a TEXT primary key hold NULL, so rows without an id can exist. This removes them
	 * and returns how many were deleted.
	 */
	public long deleteInvalid() {
		String whereClause = "nodeid IS NULL ";
		long rc = database.delete("syncnodes", whereClause, null);
		return rc;
	}
}
