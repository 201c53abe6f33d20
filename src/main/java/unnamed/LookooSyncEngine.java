package unnamed;

import android.content.Context;

/**
 * The app's sync table. A client change asks the transport for a sync; server data is announced
 * by the node store.
 */
public class LookooSyncEngine extends SyncEngine {
	private final Logger log;
	private SyncEngine2 transport;

	public LookooSyncEngine(NodeFiler nodeStore, Logger log, Context context) {
		super(nodeStore, log, context);
		this.log = log;
	}

	public void setTransport(SyncEngine2 transport) {
		this.transport = transport;
	}

	@Override
	protected void onNodeChanged(String id, MessageType mode) {
		if (transport != null) {
			transport.requestSync();
		}
	}

	@Override
	protected void onServerDataSaved(String id, MessageType mode) {
		log.printVerbose("Server data '" + id + "' (" + mode + ") saved.");
	}
}
