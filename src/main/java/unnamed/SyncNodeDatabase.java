/*
 * Creates and opens syncnodes.db at schema version 1, with one syncnodes table keyed by nodeid.
 * onUpgrade only logs, so a version change keeps the existing rows and schema.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SyncNodeDatabase extends SQLiteOpenHelper {
	public SyncNodeDatabase(Context context) {
		super(context, "syncnodes.db", null, 1);
	}

	/**
	 * Paired with onCreate to reset the table. IF EXISTS makes the drop a no-op when the table is
	 * missing.
	 */
	public void dropTables(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS syncnodes");
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE syncnodes (" +
				"nodeid TEXT PRIMARY KEY, " +
				"nodetype INTEGER, " +
				"clientseq INTEGER, " +
				"clientmod TEXT, " +
				"serverseq INTEGER, " +
				"servermod TEXT, " +
				"servermade INTEGER, " +
				"insync INTEGER, " +
				"deleted INTEGER, " +
				"temp INTEGER " +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		System.out.println("Upgrading database from version " + oldVersion + " to " + newVersion + ".");
	}
	
	@Override
	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);
	}
}
