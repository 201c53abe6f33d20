package com.renrolio.android.Lookoo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.widget.ImageView;

import com.renrolio.android.Lookoo.intents.LocationIsActiveIntent;
import com.renrolio.android.Lookoo.intents.NetworkIsActiveIntent;
import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;
import com.renrolio.android.Lookoo.service.PingService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ChatRecord;
import unnamed.Command;
import unnamed.DeviceInfo;
import unnamed.DominionItem;
import unnamed.EventItem;
import unnamed.FileUtil;
import unnamed.ImageItem;
import unnamed.InterestItem;
import unnamed.LegacyConfigMigrator;
import unnamed.LocationUpdater;
import unnamed.LookooImageDownloader;
import unnamed.LookooImageLoader;
import unnamed.LookooLocationHandler;
import unnamed.LookooLogger;
import unnamed.LookooNodeFiler;
import unnamed.LookooSyncEngine;
import unnamed.LookooSyncTransport;
import unnamed.MessageType;
import unnamed.Node;
import unnamed.NodeFiler;
import unnamed.NodeList;
import unnamed.Payload;
import unnamed.UserConfig;
import unnamed.DoneResponse;
import unnamed.ErrorResponse;
import unnamed.UserSystemCommand;
import unnamed.UserSystemCommandResponse;
import unnamed.ViewTrace;
import unnamed.XmlWritable;

/**
 * Creates the parts of the app and joins them: node store, sync table, sync thread, image loading,
 * location and the long-poll service. Screens reach them through this class.
 */
public class LookooApplication extends Application {

	/**
	 * Told once the device has its account, device config and user config.
	 */
	public interface Callback {
		void onInitReady();
	}

	/**
	 * Orig: the committed node. Temp: only the temp copy. EnsureTempRead: the temp copy, else the
	 * committed node. EnsureTempWrite: the temp copy, made from the committed node if there is none.
	 */
	public enum FetchMode {
		Orig, Temp, EnsureTempRead, EnsureTempWrite
	}

	private static final String PREFS = "lookoo";
	private static final String KEY_DOMINION = "dominionconfigid";
	private static final String KEY_DEVICE = "deviceconfigid";
	private static final String KEY_CLIENT = "clientconfigid";
	private static final String KEY_LOGIN = "clientsecret";

	private static LookooApplication instance;

	private LookooLogger logger;
	private LookooNodeFiler fileStore;
	private LookooSyncEngine syncEngine;
	private LookooSyncTransport transport;
	private LookooImageLoader imageLoader;
	private LookooImageDownloader imageDownloader;
	private LocationUpdater locationUpdater;
	private LookooLocationHandler locationHandler;
	private SharedPreferences prefs;
	private PingService pingService = null;
	private boolean pingServiceBound = false;
	private WeakReference<Callback> pendingCallback = null;
	private Date lastLocationFix = null;
	private ViewTrace viewTrace = null;
	private List<InterestItem> interests = null;
	private final AtomicInteger keyCounter = new AtomicInteger();

	private final ServiceConnection pingConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (!(binder instanceof PingService.ServiceBinder)) {
				return;
			}
			pingService = ((PingService.ServiceBinder) binder).getService();
			pingService.setReferenceDate(new Date());
			logger.setPingService(pingService);
			locationHandler.setPingService(pingService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			pingService = null;
			pingServiceBound = false;
			logger.setPingService(null);
			locationHandler.setPingService(null);
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (NodeModifiedIntent.ACTION.equals(action)) {
				if (NodeModifiedIntent.getNodeType(intent) == MessageType.Interest) {
					interests = null;
				}
				checkInitReady();
			} else if (NetworkIsActiveIntent.ACTION.equals(action)) {
				if (intent.getBooleanExtra(NetworkIsActiveIntent.DATA_ONLINE, false)) {
					transport.requestSync();
				}
			} else if (LocationIsActiveIntent.ACTION.equals(action)) {
				locationHandler.setOnline(intent.getBooleanExtra(LocationIsActiveIntent.DATA_ONLINE, false));
			} else if ("INTENT_ACTION_SERVER_UPDATED".equals(action)) {
				transport.requestSync();
			} else if ("INTENT_ACTION_SERVER_RESYNC".equals(action)) {
				transport.requestResync();
			}
		}
	};

	// a new account restarts the long poll with it and may end the init phase
	private final SharedPreferences.OnSharedPreferenceChangeListener accountListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (KEY_LOGIN.equals(key)) {
				startPingService();
				checkInitReady();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		logger = new LookooLogger();

		// must run before the store and the sync table exist: it may wipe both
		new LegacyConfigMigrator(this, PREFS, MODE_PRIVATE, KEY_DOMINION, KEY_DEVICE, KEY_CLIENT, KEY_LOGIN).migrate();
		prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(accountListener);

		File storeDir = new File(getFilesDir(), "nodes");
		storeDir.mkdirs();
		fileStore = new LookooNodeFiler(storeDir, this);
		syncEngine = new LookooSyncEngine(fileStore, logger, this);
		fileStore.setSyncEngine(syncEngine);
		transport = new LookooSyncTransport((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE), syncEngine,
				fileStore, logger, prefs, KEY_CLIENT, KEY_LOGIN, KEY_DEVICE);
		syncEngine.setTransport(transport);
		imageLoader = new LookooImageLoader(logger, fileStore);
		imageDownloader = new LookooImageDownloader(logger, fileStore, transport, this);
		locationUpdater = new LocationUpdater(this);
		locationHandler = new LookooLocationHandler(this, (LocationManager) getSystemService(LOCATION_SERVICE),
				locationUpdater, transport);

		IntentFilter filter = new IntentFilter();
		filter.addAction(NodeModifiedIntent.ACTION);
		filter.addAction(NetworkIsActiveIntent.ACTION);
		filter.addAction(LocationIsActiveIntent.ACTION);
		filter.addAction("INTENT_ACTION_SERVER_UPDATED");
		filter.addAction("INTENT_ACTION_SERVER_RESYNC");
		registerReceiver(receiver, filter);

		startPingService();
		transport.requestSync();
	}

	/** The end of an emulated process (the host calls it): what onCreate registered is let go. */
	@Override
	public void onTerminate() {
		prefs.unregisterOnSharedPreferenceChangeListener(accountListener);
		unregisterReceiver(receiver);
		super.onTerminate();
	}

	public static Resources getAppResources() {
		return instance.getResources();
	}

	// infrastructure

	public LookooLogger getLogger() {
		return logger;
	}

	public NodeFiler getFileStore() {
		return fileStore;
	}

	public LookooImageLoader getImageLoader() {
		return imageLoader;
	}

	public LookooImageDownloader getImageDownloader() {
		return imageDownloader;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	// nodes

	public Payload getNode(String id, MessageType type) {
		return getNodeInMode(id, type, FetchMode.Orig);
	}

	public Payload getNodeInMode(String id, MessageType type, FetchMode mode) {
		if (id == null) {
			return null;
		}
		try {
			Payload temp = mode == FetchMode.Orig ? null : loadTemp(id, type);
			if (temp != null || mode == FetchMode.Temp) {
				return temp;
			}
			Payload node = fileStore.loadNode(id, type);
			if (mode != FetchMode.EnsureTempWrite) {
				return node;
			}
			// edits go to a temp copy, never to the cached committed node
			fileStore.persistNode(node);
			return fileStore.loadNodeFromNodesDir(id, type);
		} catch (Exception e) {
			return null;
		}
	}

	private Payload loadTemp(String id, MessageType type) throws Exception {
		return fileStore.hasDataFile(id, type) ? fileStore.loadNodeFromNodesDir(id, type) : null;
	}

	public void saveNode(Payload node) {
		try {
			fileStore.saveNode(node, NodeFiler.NodeLocation.Client);
		} catch (IOException e) {
			logger.printWarning("Unable to save node " + node.getText() + ": " + e);
		}
	}

	public void saveTempNode(Payload node) {
		trySaveTempNode(node);
	}

	/**
	 * Saves the temp copy of the node and tells whether that worked.
	 */
	public boolean trySaveTempNode(Payload node) {
		try {
			fileStore.persistNode(node);
			return true;
		} catch (IOException e) {
			logger.printWarning("Unable to save temp node " + node.getText() + ": " + e);
			return false;
		}
	}

	public void removeNodeById(String id) {
		try {
			fileStore.removeTempNode(id);
		} catch (IOException e) {
			logger.printWarning("Unable to remove temp node " + id + ": " + e);
		}
	}

	public void commitNode(Payload node) throws IOException {
		fileStore.saveNode(node, NodeFiler.NodeLocation.Client);
	}

	/**
	 * Shown nodes are reported to the server in a view trace with the next sync.
	 */
	public void queueNodeForUpload(Payload node) {
		if (node == null || node.getText() == null) {
			return;
		}
		synchronized (this) {
			if (viewTrace == null) {
				viewTrace = new ViewTrace(ViewTrace.TraceMode.NodesExpanded);
				viewTrace.setTraceId(newNodeKey('v'));
			}
			if (viewTrace.find(node.getText()) == null) {
				viewTrace.addFromData(node);
			}
		}
	}

	public void queueChatForUpload(ChatRecord chat) {
		queueNodeForUpload(chat);
	}

	public String getChatNodeKey() {
		return newNodeKey('c');
	}

	public String getMessageNodeKey() {
		return newNodeKey('m');
	}

	public String getImageNodeKey() {
		return newNodeKey('i');
	}

	public String getUserNodeKey() {
		return newNodeKey('u');
	}

	// device id, kind, time and counter: unique, and ends in a digit as the store's shards need
	private String newNodeKey(char kind) {
		String device = transport.getDeviceId();
		return (device == null ? "0" : device) + kind + System.currentTimeMillis() + (keyCounter.incrementAndGet() % 1000);
	}

	public List<InterestItem> loadInterests() {
		List<InterestItem> list = interests;
		if (list == null) {
			list = new ArrayList<InterestItem>();
			for (Node row : syncRows(MessageType.Interest)) {
				InterestItem item = (InterestItem) getNode(row.getNodeId(), MessageType.Interest);
				if (item != null) {
					list.add(item);
				}
			}
			interests = list;
		}
		return new ArrayList<InterestItem>(list);
	}

	private NodeList syncRows(MessageType type) {
		NodeList rows = syncEngine.getSyncNodes().findByType(type);
		return rows == null ? new NodeList() : rows;
	}

	public void logTempFiles() {
		logger.printVerbose("Temp nodes: " + Arrays.toString(fileStore.listNodeIds()));
		logger.printVerbose("Temp files: " + Arrays.toString(fileStore.getTmpDir().list()));
	}

	// configuration nodes

	public DeviceInfo getDeviceConfig() {
		return (DeviceInfo) getNode(prefs.getString(KEY_DEVICE, prefs.getString(KEY_CLIENT, null)), MessageType.DeviceConfig);
	}

	public UserConfig getUserConfig() {
		DeviceInfo device = getDeviceConfig();
		String id = device == null ? null : device.getCurrentUserConfigId();
		if (id == null) {
			DominionItem dominion = getDominionConfig();
			if (dominion != null && !dominion.getUserConfigIds().isEmpty()) {
				id = dominion.getUserConfigIds().get(0);
			}
		}
		return (UserConfig) getNode(id, MessageType.UserConfig);
	}

	public DominionItem getDominionConfig() {
		String id = prefs.getString(KEY_DOMINION, null);
		if (id == null) {
			for (Node row : syncRows(MessageType.Dominion)) {
				id = row.getNodeId();
				prefs.edit().putString(KEY_DOMINION, id).apply();
				break;
			}
		}
		return (DominionItem) getNode(id, MessageType.Dominion);
	}

	public boolean isSuperUser() {
		DominionItem dominion = getDominionConfig();
		return dominion != null && dominion.isAdminUser();
	}

	public void saveDeviceInfo(DeviceInfo device) {
		saveNode(device);
	}

	public void saveConfigNode(Payload config) {
		saveNode(config);
	}

	public void pushDeviceConfig() {
		DeviceInfo device = getDeviceConfig();
		if (device != null) {
			locationUpdater.onDeviceConfigSaved(device);
		}
		transport.requestSync();
	}

	public boolean isConfigured() {
		return transport.getDeviceId() != null && getDeviceConfig() != null && getUserConfig() != null;
	}

	// location

	public Date getLastLocationFix() {
		return lastLocationFix;
	}

	/**
	 * The position moved past km kilometres; 999 means there is no position.
	 */
	public void markLocationFix(int km) {
		if (km != 999) {
			lastLocationFix = new Date();
		}
	}

	public boolean hasValidCoordinates() {
		DeviceInfo device = getDeviceConfig();
		return device != null && !(device.getLocationLatitude() == 0 && device.getLocationLongitude() == 0);
	}

	// images

	public void loadImage(String tag, ImageItem item, ImageView view, int size) throws IOException {
		File file = new File(fileStore.dirFor(item), item.getFileName());
		if (!file.exists()) {
			throw new FileNotFoundException("Image " + file + " not on device.");
		}
		imageLoader.enqueueFile(tag, file, true, view, size);
	}

	public void loadEventImage(String tag, EventItem event, ImageView view, int size) throws IOException {
		File file = new File(fileStore.dirFor(event), event.getId() + "." + FileUtil.getExtension(event.getFile()));
		if (!file.exists()) {
			throw new FileNotFoundException("Event image " + file + " not on device.");
		}
		imageLoader.enqueue(tag, event, view, size);
	}

	public void loadSyncImage(File file, boolean crypt, ImageView view, int size) {
		imageLoader.enqueueFile(file.getPath(), file, crypt, view, size);
	}

	// services and sync

	public boolean isPingServiceMissing() {
		return pingService == null;
	}

	public void touchServices() {
		Date now = new Date();
		startPingService();
		if (pingService != null) {
			pingService.setReferenceDate(now);
		}
		transport.setLastInteraction(now);
		locationHandler.setOnline(true);
	}

	private void startPingService() {
		Intent intent = new Intent(this, PingService.class);
		String deviceId = transport.getDeviceId();
		if (deviceId != null) {
			intent.putExtra("did", deviceId);
			intent.putExtra("hash", transport.getSecret());
		}
		startService(intent);
		if (!pingServiceBound) {
			pingServiceBound = bindService(new Intent(this, PingService.class), pingConnection, BIND_AUTO_CREATE);
		}
	}

	public void setPendingCallback(Callback callback) {
		pendingCallback = new WeakReference<Callback>(callback);
		checkInitReady();
	}

	private void checkInitReady() {
		Callback callback = pendingCallback == null ? null : pendingCallback.get();
		if (callback != null && isConfigured()) {
			pendingCallback = null;
			callback.onInitReady();
		}
	}

	public void syncIfReady() {
		syncNow();
		fileStore.cleanupOldTempFiles();
	}

	public void syncNow() {
		ViewTrace trace;
		synchronized (this) {
			trace = viewTrace;
			viewTrace = null;
		}
		if (trace != null) {
			trace.setDate(new Date());
			saveNode(trace);
		}
		fileStore.flushNodes(200);
		transport.requestSync();
	}

	public boolean hasPendingSync() {
		return syncEngine.hasErrors() || transport.isFailing();
	}

	public void resetSyncState() {
		syncEngine.resetErrors();
		transport.resetFailures();
	}

	/**
	 * Sends a command (a user's system command, a submitted event) to the server with the next sync
	 * and waits for its answer, a UserSystemCommandResponse, DoneResponse or ErrorResponse; null when
	 * none came in time.
	 */
	public XmlWritable sendCommand(Command command) {
		try {
			return transport.sendCommand(command, 20000);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * A console command from the search field ("!cmd") goes to the server, whose answer is
	 * returned; null when there is none.
	 */
	public String executeCommand(String command) {
		XmlWritable answer = command == null || command.length() == 0 ? null : sendCommand(new UserSystemCommand(command));
		if (answer instanceof UserSystemCommandResponse) {
			return ((UserSystemCommandResponse) answer).getResponseLabel();
		} else if (answer instanceof ErrorResponse) {
			return ((ErrorResponse) answer).getErrorText();
		} else if (answer instanceof DoneResponse) {
			return "Erledigt.";
		}
		return null;
	}
}
