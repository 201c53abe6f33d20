package unnamed;

import android.content.Context;

import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;

import java.io.File;

/**
 * The app's node store. Client and server saves are entered in the sync table (SyncEngine skips
 * temp saves), and every save is announced with a NodeModifiedIntent; temp deletions are not.
 */
public class LookooNodeFiler extends NodeFiler {
	private final Context context;
	private SyncEngine syncEngine;

	public LookooNodeFiler(File dir, Context context) {
		super(dir);
		this.context = context;
	}

	public void setSyncEngine(SyncEngine syncEngine) {
		this.syncEngine = syncEngine;
	}

	@Override
	protected void onNodeSaved(Payload node, NodeLocation loc) {
		if (syncEngine != null) {
			syncEngine.saveNodeData(node.getText(), node.getType(), loc);
		}
		context.sendBroadcast(new NodeModifiedIntent(node.getText(), node.getType(), loc));
	}

	@Override
	protected void onNodeDeleted(String nodeId, MessageType preferredType, NodeLocation loc) {
		if (loc != NodeLocation.Temp) {
			context.sendBroadcast(new NodeModifiedIntent(nodeId, preferredType, loc));
		}
	}
}
