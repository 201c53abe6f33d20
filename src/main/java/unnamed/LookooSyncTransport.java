package unnamed;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.util.List;

/**
 * The app's sync thread. Each request carries the pending client changes of the sync table (and
 * asks for an account while the device has none); each response is stored and acknowledged with
 * the next request. The device id and secret are kept in the shared preferences.
 */
public class LookooSyncTransport extends SyncEngine2 {
	private final SyncEngine syncEngine;
	private final NodeFiler nodeStore;
	private final Logger log;
	private final SharedPreferences prefs;
	private final String clientKey;
	private final String loginKey;
	private final String deviceKey;
	private volatile boolean resync = false;
	private volatile int failures = 0;
	private final Object commandLock = new Object();
	private Command command = null;
	private Command sentCommand = null;
	private ResponseItem commandAnswer = null;

	public LookooSyncTransport(ConnectivityManager connectivityManager, SyncEngine syncEngine, NodeFiler nodeStore,
			Logger log, SharedPreferences prefs, String clientKey, String loginKey, String deviceKey) {
		super(connectivityManager);
		this.syncEngine = syncEngine;
		this.nodeStore = nodeStore;
		this.log = log;
		this.prefs = prefs;
		this.clientKey = clientKey;
		this.loginKey = loginKey;
		this.deviceKey = deviceKey;
	}

	@Override
	public String getDeviceId() {
		return prefs.getString(clientKey, null);
	}

	@Override
	public String getSecret() {
		return prefs.getString(loginKey, null);
	}

	/**
	 * The server reported a gap: the next request also asks for every node whose data is missing.
	 */
	public void requestResync() {
		resync = true;
		requestSync();
	}

	/**
	 * True while the last exchange failed and none has succeeded since.
	 */
	public boolean isFailing() {
		return failures > 0;
	}

	public void resetFailures() {
		failures = 0;
	}

	/**
	 * Sends the command with the next request and waits at most timeout ms for the server's answer
	 * to it (UserSystemCommandResponse, DoneResponse or ErrorResponse); null if none came. One
	 * command at a time.
	 */
	public ResponseItem sendCommand(Command cmd, long timeout) throws InterruptedException {
		synchronized (commandLock) {
			synchronized (this) {
				command = cmd;
				commandAnswer = null;
			}
			requestSync();
			long end = System.currentTimeMillis() + timeout;
			synchronized (this) {
				for (long left; command != null && (left = end - System.currentTimeMillis()) > 0;)
					wait(left);
				command = null;
				return commandAnswer;
			}
		}
	}

	@Override
	protected void onTransferRate(double rate) {
		log.printVerbose("Sync transfer " + (int) rate + " bytes/s.");
	}

	@Override
	protected void prepareRequest(LookooRequest request, HttpClient httpClient) {
		if (getDeviceId() == null || getSecret() == null) {
			XmlAccount account = new XmlAccount();
			account.setCommand("register");
			account.setRelease(1.69f);
			request.addCommand(account);
		}
		List<Node> missing = nodeStore.getPending().getPendingList();
		if (resync || !missing.isEmpty()) {
			resync = false;
			syncEngine.handleOutOfSync(missing);
		}
		syncEngine.sendPendingChanges(request, httpClient);
		synchronized (this) {
			sentCommand = command;
			if (sentCommand != null)
				request.addCommand(sentCommand);
		}
	}

	@Override
	protected void handleResponse(Object response) {
		failures = 0;
		boolean changed = false;
		for (ResponseItem item : (LookooResponse) response) {
			if (item instanceof XmlAccount) {
				XmlAccount account = (XmlAccount) item;
				if (account.getDeviceConfigId() != null && account.getSecret() != null) {
					prefs.edit().putString(clientKey, account.getDeviceConfigId()).putString(deviceKey, account.getDeviceConfigId())
							.putString(loginKey, account.getSecret()).commit();
					changed = true;
				}
			} else if (item instanceof SyncNodesCommand) {
				changed |= syncEngine.handleCommand(((SyncNodesCommand) item).getState());
			} else if (item instanceof SyncDataCommand) {
				changed |= syncEngine.saveServerData(((SyncDataCommand) item).getData());
			} else if (item instanceof UserSystemCommandResponse || item instanceof DoneResponse || item instanceof ErrorResponse) {
				synchronized (this) {
					commandAnswer = item;
				}
			} else {
				log.printVerbose("Server sends unhandled " + item.getClass().getSimpleName() + ".");
			}
		}
		// the command is answered, or the server knew no answer
		synchronized (this) {
			if (sentCommand != null && sentCommand == command)
				command = null;
			sentCommand = null;
			notifyAll();
		}
		// acknowledge what was stored
		if (changed) {
			requestSync();
		}
	}

	@Override
	protected void onError(String error, boolean resend) {
		failures++;
		log.printWarning("Sync failed: " + error);
		if (resend) {
			setSyncPending();
		}
	}
}
