/*
 * Keeps per-node synchronization state in a SQLite table through SyncNodeDao and turns it into
 * outgoing sync commands. Server input arrives through handleCommand and saveServerData: node
 * lists are merged into the table, deletions remove stored data, and received payloads are written
 * to the NodeFiler and queued as "data saved" acknowledgements. saveNodeData records local writes,
 * raising the client version and notifying the subclass. sendPendingChanges drains the queued
 * saved, deleted, pending and missing lists plus the unsynced rows into one request, so anything
 * queued after a call waits for the next call. handleOutOfSync fills the missing list; errorCount
 * counts skipped or failed items until resetErrors.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.NodeFiler.NodeLocation;

public abstract class SyncEngine {

	private final NodeFiler nodeStore;
	private final Logger log;

	// synchronization data
	private final ArrayList<Command> pendingMessages = new ArrayList<Command>();
	/**
	 * Filled by handleOutOfSync without duplicate ids and sent as a DataMissing command.
	 */
	private final NodeList missingDataNodes = new NodeList();
	/**
	 * Filled by saveServerData through addSavedData and sent back as a DataSaved command.
	 */
	private final NodeList savedDataNodes = new NodeList();
	/**
	 * Filled by handleNodesDelete and sent as a NodesDeleted command.
	 */
	private final NodeList deletedNodes = new NodeList();

	// database management
	private final SQLiteDatabase database;
	private final SyncNodeDao syncNodes;

	// health data
	private int errorCount = 0;

	public SyncEngine(NodeFiler nodeStore, Logger log, Context context) {
		this.nodeStore = nodeStore;
		this.log = log;
		SyncNodeDatabase writeDb = new SyncNodeDatabase(context);
		database = writeDb.getWritableDatabase();
		this.syncNodes = new SyncNodeDao(database);

		// Rows that deleteInvalid removes are described in the log as null sync nodes; they are
		// purged once, when the engine is built.
		long count = syncNodes.deleteInvalid();
		if (count > 0L) {
			log.printVerbose("Deleted " + count + " null sync nodes.");
		}
	}

	// saved syncdata
	// -----------------------------------------------------------

	private void addSavedData(Payload data) {
		// This lock is shared with sendPendingChanges and handleOutOfSync, which read and drain
		// the same list.
		synchronized (savedDataNodes) {
			Node n = new Node();
			n.setNodeId(data.getText());
			n.setNodeType(data.getType());
			savedDataNodes.add(n);
		}
	}

	// node management
	// -----------------------------------------------------------

	private boolean applyNodeList(SyncState state, boolean checkMissing) {
		// Each node with an id is merged by syncNode, ignoring the deleted flag. With
		// checkMissing, table rows whose id is not in the list are removed, so the table mirrors a
		// complete listing; for example, rows A, B and C with an incoming list of A and B leave C
		// deleted. A null list returns false and deletes nothing.
		NodeList nodes = state.getNodes();
		if (nodes == null) {
			return false;
		}

		boolean syncChanged = false;
		ArrayList<String> excludeNodes = new ArrayList<String>();
		for (Node node : nodes) {
			String nodeId = node.getNodeId();
			if (nodeId == null) {
				// nothing to save
				log.printWarning("Nodes Complete or Modified: node id is null ("
						+ node.getNodeType() + ").");
				errorCount++;
				continue;
			}
			// Only ids that pass the null check are collected, so a node without an id cannot keep
			// any row from being deleted.
			excludeNodes.add(nodeId);

			// sync data to local base
			boolean done = syncNode(node, false);
			if (done) {
				syncChanged = true;
			}
		}

		// delete unwanted nodes
		if (checkMissing) {
			long deleteCount = syncNodes.deleteNotIn(excludeNodes);
			if (deleteCount > 0L) {
				log.printVerbose("Deleting " + deleteCount + " syncnodes.");
			}
		}

		return syncChanged;
	}

	/**
	 * An unknown id is inserted and returns true. Otherwise the type, size and synced date are
	 * compared, and also the deleted flag when checkDeleted is set; the row is written only if a
	 * field differs. For example, a stored size of 3 and an incoming size of 4 sets 4, updates the
	 * row and returns true.
	 */
	private boolean syncNode(Node n, boolean checkDeleted) {
		String nodeId = n.getNodeId();
		if (nodeId == null) {
			return false;
		}

		// store node in database
		boolean done = false;
		Node currentNode = syncNodes.findByNodeId(nodeId);
		if (currentNode == null) {
			syncNodes.insert(n);
			log.printVerbose("Node sync " + nodeId + " (" + n.getNodeType()
					+ ") inserted.");
			return true;
		}

		// apply node changes
		if (currentNode.getNodeType() != n.getNodeType()) {
			log.printInfo("Setting node " + nodeId + " (" + n.getNodeType()
					+ ") NodeType from " + currentNode.getNodeType() + " to "
					+ n.getNodeType() + ".");
			// overwrite node type
			currentNode.setNodeType(n.getNodeType());
			done = true;
		}
		if (currentNode.getSize() != n.getSize()) {
			log.printInfo("Setting node " + nodeId + " (" + n.getNodeType()
					+ ") ServerSequence from " + currentNode.getSize() + " to "
					+ n.getSize() + ".");
			// overwrite sync sequence
			currentNode.setSize(n.getSize());
			done = true;
		}
		if (!sameDate(currentNode.getSynced(), n.getSynced())) {
			log.printInfo("Setting node " + nodeId + " (" + n.getNodeType()
					+ ") ServerModified from " + currentNode.getSynced()
					+ " to " + n.getSynced() + ".");
			// overwrite sync session time
			currentNode.setSynced(n.getSynced());
			done = true;
		}
		if (checkDeleted && currentNode.isDeleted() != n.isDeleted()) {
			log.printInfo("Setting node " + nodeId + " (" + n.getNodeType()
					+ ") InSync from " + currentNode.isDeleted() + " to "
					+ n.isDeleted() + ".");
			// overwrite delete / sync status
			currentNode.setDeleted(n.isDeleted());
			done = true;
		}

		if (done) {
			log.printVerbose("Node sync " + nodeId + " (" + n.getNodeType()
					+ ") updated.");
			syncNodes.update(currentNode);
			return true;
		}

		return false;
	}

	/**
	 * Two nulls count as equal; null against a date counts as different.
	 */
	private static boolean sameDate(Date a, Date b) {
		return a == null ? (b == null) : a.equals(b);
	}

	// commands
	// -----------------------------------------------------------

	private boolean handleNodesComplete(SyncState state) {
		NodeList nodes = state.getNodes();
		log.printVerbose("Server sends "
				+ (nodes == null ? 0 : nodes.size()) + " sync nodes as 'nodes complete'.");

		// A complete listing prunes rows not in the list; the modified variant below does not.
		return applyNodeList(state, true);
	}

	private boolean handleNodesModified(SyncState state) {
		NodeList nodes = state.getNodes();
		log.printVerbose("Server sends "
				+ (nodes == null ? 0 : nodes.size()) + " sync nodes as 'nodes modified'.");

		return applyNodeList(state, false);
	}

	private boolean handleNodesDelete(SyncState state) {
		NodeList nodes = state.getNodes();
		log.printVerbose("Server sends "
				+ (nodes == null ? 0 : nodes.size()) + " sync nodes as 'nodes delete'.");
		if (nodes == null) {
			// nothing to save
			return false;
		}

		boolean syncChanged = false;
		for (Node node : nodes) {
			String nodeId = node.getNodeId();
			if (nodeId == null) {
				// nothing to save
				log.printWarning("Nodes delete: node id is null ("
						+ node.getNodeType() + ").");
				errorCount++;
				continue;
			}

			// remove cached data
			log.printVerbose("Mode data " + nodeId + " (" + node.getNodeType()
					+ ") deleted.");
			// A failed removal of stored data is only printed, but the row is still deleted and
			// the node is still queued as deleted.
			try {
				nodeStore.removeNode(node, NodeLocation.Server);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// update sync node
			syncNodes.deleteByNodeId(nodeId);
			synchronized (deletedNodes) {
				deletedNodes.add(node);
			}
			syncChanged = true;
		}

		return syncChanged;
	}

	private boolean handleDataMissing(SyncState state) {
		NodeList nodes = state.getNodes();
		log.printVerbose("Server sends "
				+ (nodes == null ? 0 : nodes.size()) + " sync nodes as 'data missing' - NOT NEEDED");
		if (nodes == null) {
			// nothing to save
			return false;
		}
		// Only counts entries without an id; nothing is stored and the result is always false.
		for (Node node : nodes) {
			String nodeId = node.getNodeId();
			if (nodeId == null) {
				// nothing to save
				log.printWarning("Nodes data missing: node id is null ("
						+ node.getNodeType() + ").");
				errorCount++;
				continue;
			}
		}

		return false;
	}

	private boolean handleDataSaved(SyncState state) {
		NodeList nodes = state.getNodes();
		log.printVerbose("Server sends "
				+ (nodes == null ? 0 : nodes.size()) + " sync nodes as 'data  saved'.");
		if (nodes == null) {
			// nothing to save
			return false;
		}

		boolean syncChanged = false;
		for (Node node : nodes) {
			if (node.getNodeId() == null) {
				// nothing to save
				log.printWarning("Nodes 'data saved': node id is null ("
						+ node.getNodeType() + ").");
				errorCount++;
				continue;
			}

			// sync saved data to local base
			syncChanged |= syncNode(node, true);
		}

		return syncChanged;
	}

	// sync with server
	// -----------------------------------------------------------

	public void sendPendingChanges(LookooRequest request, HttpClient session) {

		// lastSyncTime is static, so every engine instance shares it.
		long lastSync = System.currentTimeMillis();
		lastSyncTime = lastSync;

		// send saved data
		synchronized (savedDataNodes) {
			// The list is copied and cleared under its lock, so entries added by other threads
			// during the send go into the next request.
			if (savedDataNodes.size() > 0) {
				log.printVerbose("Client sends " + savedDataNodes.size()
						+ " syncdata saved.");
				NodeList nodes = new NodeList();
				nodes.addAll(savedDataNodes);
				savedDataNodes.clear();
				SyncState state = new SyncState(SyncState.Status.DataSaved);
				state.setNodes(nodes);
				request.addCommand(new SyncNodesCommand(state));
			}
		}

		// send missed deletions
		synchronized (deletedNodes) {
			if (deletedNodes.size() > 0) {
				log.printVerbose("Client sends " + deletedNodes.size()
						+ " syncnodes and data deleted.");
				NodeList nodes = new NodeList();
				nodes.addAll(deletedNodes);
				deletedNodes.clear();
				SyncState state = new SyncState(SyncState.Status.NodesDeleted);
				state.setNodes(nodes);
				request.addCommand(new SyncNodesCommand(state));
			}
		}

		// send modified data
		NodeList changedNodes = syncNodes.findUnsynced();
		if (changedNodes != null && changedNodes.size() > 0) {
			log.printVerbose("Client tries to send " + changedNodes.size()
					+ " changed sync data.");
			Batch binaries = new Batch();
			HashMap<String, File> binaryDataNodes = new HashMap<String, File>();
			// Each unsynced node's payload is loaded. An image is included only if its file exists
			// in the store's directory for it, and it is uploaded under the key "img_" plus the
			// node id; other payloads are added directly.
			for (Node node : changedNodes) {
				String nodeId = node.getNodeId();
				if (nodeId == null) {
					// nothing to save
					log.printWarning("Apply changed data: node id is null ("
							+ node.getNodeType() + ").");
				} else {
					try {
						Payload binary = nodeStore.loadNode(nodeId,
								node.getNodeType());
						if (binary != null) {
							if (binary instanceof ImageItem) {
								ImageItem image = (ImageItem) binary;
								File imageFile = new File(nodeStore.dirFor(image),
										image.getFileName());
								if (imageFile.exists()) {
									binaryDataNodes.put("img_" + nodeId,
											imageFile);
									binaries.add(binary);
								} else {
									// cannot send nonexistent image
									log.printWarning("Unable to sync client image with missing image '"
											+ imageFile.getName() + "'.");
									errorCount++;
								}
							} else {
								binaries.add(binary);
							}
							continue;
						}
						log.printWarning("Error loading unknown sync node '"
								+ node.getNodeType() + "', type "
								+ node.getNodeType() + ".");
					} catch (Exception ex) {
						log.printWarning("Error loading sync node '"
								+ node.getNodeType() + "', type "
								+ node.getNodeType() + ": " + ex);
					}
				}
				// Reached for a null id, a payload that loads as null, or a load exception. A
				// missing image file counts its error above and skips this line through continue.
				errorCount++;

			}
			log.printVerbose("Client sends " + binaries.size()
					+ " changed sync data and " + binaryDataNodes.size()
					+ " binaries.");
			// Each image file found above is attached to the HTTP session under its key.
			for (Iterator<String> i = binaryDataNodes.keySet().iterator(); i
					.hasNext();) {
				String id = i.next();
				File imageFile = binaryDataNodes.get(id);
				session.addFile(id, imageFile);
				log.printVerbose("Client upload binary " + id + " ("
						+ imageFile.length() + " bytes).");
			}

			for (Node node : changedNodes) {
				log.printVerbose("sync node=" + node.getNodeId() + ", type="
						+ node.getNodeType() + ", client seq="
						+ node.getServerVersion() + ", server seq= "
						+ node.getSize() + ", made by="
						+ (node.isEnabled() ? "server" : "client"));
			}

			// transfer changed nodes
			if (changedNodes.size() > 0) {
				// The whole unsynced list is sent as NodesModified, including nodes whose payload
				// failed to load, while the data command carries only the loaded payloads.
				SyncState state = new SyncState(SyncState.Status.NodesModified);
				state.setNodes(changedNodes);

				request.addCommand(new SyncNodesCommand(state));
			}

			// transfer changed data
			if (binaries.size() > 0) {
				Stats sync = new Stats();
				sync.setBatch(binaries);
				request.addCommand(new SyncDataCommand(sync));
			}
		}

		// send pending messages
		synchronized (pendingMessages) {
			// Queued commands are appended in insertion order, then the queue is emptied.
			for (Command message : pendingMessages) {
				request.addCommand(message);
			}
			pendingMessages.clear();
		}

		// send missing data
		synchronized (missingDataNodes) {
			// The missing-data request goes last, after all outgoing changes.
			if (missingDataNodes.size() > 0) {
				log.printVerbose("Request " + missingDataNodes.size()
						+ " missing datafiles from server.");
				NodeList missingNodes = new NodeList();
				missingNodes.addAll(missingDataNodes);
				missingDataNodes.clear();
				SyncState state = new SyncState(SyncState.Status.DataMissing);
				state.setNodes(missingNodes);

				request.addCommand(new SyncNodesCommand(state));
			}
		}

	}

	// save node data
	// -----------------------------------------------------------

	public void saveNodeData(String id, MessageType type, NodeLocation location) {
		// Temp writes return before any table access, so they never create or change a row.
		if (location == NodeLocation.Temp) {
			// temp nodes is neigher noted or synced
			return;
		}

		Node node = syncNodes.findByNodeId(id);
		Date modified = new Date(System.currentTimeMillis());
		// A new Client row starts as not deleted, modified now, server version 1, no synced date,
		// size 0 and not enabled. A new Server row starts as deleted, no modified date, server
		// version 0, synced now, size 1 and enabled.
		if (node == null) {
			node = new Node();

			if (location == NodeLocation.Client) {
				node.setDeleted(false);
				node.setModified(modified);
				node.setServerVersion(1L);
				node.setSynced(null);
				node.setSize(0L);
				node.setEnabled(false);
			} else if (location == NodeLocation.Server) {
				node.setDeleted(true);
				node.setModified(null);
				node.setServerVersion(0L);
				node.setSynced(modified);
				node.setSize(1L);
				node.setEnabled(true);
			}
			node.setNodeId(id);
			node.setNodeType(type);

			syncNodes.insert(node);

		} else {
			// On an existing row, a Client write clears the deleted flag, stamps the modification
			// time and raises the server version, for example 3 to 4; a Server write only sets the
			// deleted flag. The type is overwritten in both cases.
			if (location == NodeLocation.Client) {
				node.setDeleted(false);
				node.setModified(modified);
				node.setServerVersion(node.getServerVersion() + 1);
			} else if (location == NodeLocation.Server) {
				node.setDeleted(true);
			}
			node.setNodeType(type);

			syncNodes.update(node);
		}

		// Only client writes notify the subclass; server writes are silent.
		if (location == NodeLocation.Client) {
			log.printVerbose("Client changed node data '" + id + "'.");
			onNodeChanged(id, type);
		}
	}

	protected abstract void onNodeChanged(String id, MessageType type);

	public boolean hasErrors() {
		return errorCount > 0;
	}

	protected abstract void onServerDataSaved(String id, MessageType type);

	// sync status
	// -----------------------------------------------------------

	public boolean saveServerData(Stats syncData) {
		// Each payload with an id is stored at the Server location, queued as saved data and
		// reported to the subclass. An IOException stops the rest of the batch. On the last part
		// (part >= totalParts) the result is whether anything was saved; on earlier parts it is
		// whether saving succeeded. For example, part 2 of 3 with an IOException gives false.
		Batch batch = syncData.getBatch();
		log.printVerbose("Server sends "
				+ (batch == null ? 0 : batch.size()) + " sync data.");
		if (batch == null) {
			// nothing to save
			return false;
		}

		boolean saveSuccess = true;
		boolean syncChanged = false;
		try {
			for (Payload data : batch) {
				String dataId = data.getText();
				if (dataId == null) {
					// nothing to save
					log.printWarning("Synable save: sync id is null ("
							+ data.getType() + ").");
					errorCount++;
					continue;
				}

				nodeStore.saveNode(data, NodeLocation.Server);

				addSavedData(data);

				onServerDataSaved(dataId, data.getType());
				syncChanged = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			saveSuccess = false;
			errorCount++;
		}

		// set data ok
		return syncData.getPart() >= syncData.getTotalParts() ? syncChanged
				: saveSuccess;
	}

	public boolean handleCommand(SyncState state) {
		switch (state.getState()) {
		case NodesComplete:
			return handleNodesComplete(state);
		case NodesModified:
			return handleNodesModified(state);
		case NodesDelete:
			return handleNodesDelete(state);
		case DataMissing:
			return handleDataMissing(state);
		case DataSaved:
			return handleDataSaved(state);
		// An Undefined state counts as an error; it and any state without a case return false.
		case Undefined:
			log.printWarning("Server sends sync nodes with unknown command '"
					+ state.getState() + "'.");
			errorCount++;
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Returns true when anything was queued as missing, including ids already queued, or when
	 * saved or deleted entries still wait to be sent.
	 */
	public boolean handleOutOfSync(List<Node> nodes) {
		log.printVerbose("Server is out of sync.");
		// Memory is collected before the per-type queries below, which load every row of a type at
		// once.
		System.gc();

		// store missing nodes
		boolean missing = false;
		if (nodes != null) {
			for (Node node : nodes) {
				synchronized (missingDataNodes) {
					if (missingDataNodes.findByName(node.getNodeId()) == null) {
						log.printVerbose("Data/Node '" + node.getNodeId()
								+ "' (" + node.getNodeType() + ") missing.");
						missingDataNodes.add(node);
					}
					missing = true;
				}
			}
		}

		// cross check saved nodes in database
		for (MessageType type : MessageType.values()) {
			NodeList typeNodes = null;
			try {
				typeNodes = syncNodes.findByType(type);
			} catch (OutOfMemoryError e) {
				System.gc();

				log.printWarning("No memory for select all nodes.");
				logMemory();

				continue;
			}
			if (typeNodes != null && typeNodes.size() > 0) {
				for (Node cachedNode : typeNodes) {
					// Rows whose data the NodeFiler already stores are not requested again.
					if (nodeStore.isStored(cachedNode)) {
						continue;
					}

					synchronized (missingDataNodes) {
						if (missingDataNodes.findByName(cachedNode.getNodeId()) == null) {
							log.printVerbose("Data '" + cachedNode.getNodeId()
									+ "' (" + cachedNode.getNodeType()
									+ ") missing.");
							missingDataNodes.add(cachedNode);
						}
						missing = true;
					}
				}
			}
		}

		// verify temporary changes
		synchronized (savedDataNodes) {
			if (savedDataNodes.size() > 0) {
				missing = true;
			}
		}

		// verify local changes
		synchronized (deletedNodes) {
			if (deletedNodes.size() > 0) {
				missing = true;
			}
		}

		return missing;
	}

	public void resetErrors() {
		errorCount = 0;
	}

	private static long lastSyncTime = 0L;
	public SyncNodeDao getSyncNodes() {
		return syncNodes;
	}

	// release database memory
	public void releaseMemory() {
		// Asks SQLite to free memory it holds but does not need, for every database in the
		// process.
		SQLiteDatabase.releaseMemory();
	}

	// report memory statistics
	public void logMemory() {
		// native heap statistics
		Double ha = new Double(android.os.Debug.getNativeHeapAllocatedSize());
		// Native heap figures are divided by 1,048,576 as doubles, so they keep their fractions.
		Double mega = (new Double(1024 * 1024));
		ha = ha / mega;
		Double hs = new Double(android.os.Debug.getNativeHeapSize() / mega);
		Double hf = new Double(android.os.Debug.getNativeHeapFreeSize() / mega);

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		log.printWarning("Heap native: allocated " + df.format(ha) + "MB of "
				+ df.format(hs) + "MB (" + df.format(hf) + "MB free)");

		// runtime statistics
		Double allocated = (new Double(Runtime.getRuntime().totalMemory()
				/ (1024 * 1024)));
		// These runtime figures use whole-number division before being wrapped in Double, so, for
		// example, 5.5 MB shows as 5.00MB.
		Double available = (new Double(Runtime.getRuntime().maxMemory()
				/ (1024 * 1024)));
		Double free = (new Double(Runtime.getRuntime().freeMemory()
				/ (1024 * 1024)));

		log.printWarning("Memory: allocated: " + df.format(allocated) + "MB of "
				+ df.format(available) + "MB (" + df.format(free) + "MB free)");
	}

}
