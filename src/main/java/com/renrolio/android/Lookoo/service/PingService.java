/*
 * Runs a background long-poll loop against a server. Each start command loads saved device state
 * from ping.cfg, applies any device id and secret from the intent, and prepares a reusable
 * notification. It then schedules a wake-up alarm that starts the service again and creates a
 * PingProcess if none is running. PingProcess fills the wait requests it is asked to prepare from
 * shared state: credentials, location, reference date, queued log lines and the last sequence. On
 * each response it checks the sequence, notifies when the new-dialog count rises, and broadcasts
 * an update. Location, reference date, message count and sequence are static, so they are shared
 * by every instance in the process.
 */
package com.renrolio.android.Lookoo.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.renrolio.android.Lookoo.Lookoo;
import com.renrolio.android.Lookoo.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import unnamed.NodeFiler;
import unnamed.SizeResources;
import unnamed.SoundPlayer;
import unnamed.StringSplitter;
import unnamed.WaitPingService;
import unnamed.WaitRequest;
import unnamed.WaitResponse;
import unnamed.WaitState;

public class PingService extends Service {
	private static final String TAG = PingService.class.getName();
	/**
	 * Requested alarm delay in ms; scheduleAlarm enforces a 15-minute floor, so any value below
	 * that has no effect.
	 */
	private int alarmInterval = 0;

	private File filesDir;
	/**
	 * Device id, secret and average timings, loaded from and written to configFile; its dirty flag
	 * gates saveConfig.
	 */
	private final WaitState config = new WaitState();
	public class ServiceBinder extends Binder {
		public PingService getService() {
			return PingService.this;
		}
	}

	private static void log(String str) {
	}

	private int startId;
	private final IBinder binder = new ServiceBinder();
	private SoundPlayer soundPlayer = null;
	private PingProcess pingProcess = null;
	private static Location location;
	private static Date referenceDate;
	
	/**
	 * Number of new dialogs last reported by server
	 */
	private static int newMessageCount;

	/**
	 * Last wait sequence reported by server
	 */
	private static long serverSequence;

	private File configFile;
	/**
	 * Log lines queued by appendMessage; prepareRequest sends them with the next request and then
	 * clears them.
	 */
	private StringBuffer pendingMessages = new StringBuffer();
	/**
	 * Set when the last response's sequence was not the expected next one; prepareRequest
	 * broadcasts a resync and then clears it.
	 */
	private boolean outOfSync = false;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Starts at creation time, so no unforced save can happen during the first hour.
	 */
	private long lastSaveTime = System.currentTimeMillis();

	private static volatile PowerManager.WakeLock wakeLock;



	/**
	 * Writes only when config is dirty, and unforced calls are throttled to once per hour; for
	 * example, a call 30 minutes after the last save returns without writing. Before writing, the
	 * current averages from WaitPingService are copied in so they persist.
	 */
	private void saveConfig(boolean force) {
		if (!config.dirty) return;
		long now = System.currentTimeMillis();
		if (now - lastSaveTime < 60 * 60 * 1000 && !force) return;
		lastSaveTime = now;
		log("SAVE " + configFile);
		try {
			config.setAverageSuccessTime(WaitPingService.getAverageSuccessTime());
			config.setAverageErrorTime(WaitPingService.getAverageErrorTime());
			NodeFiler.writeNode(config, configFile);
		} catch (IOException e) {
			System.err.println("Unable to save config: " + e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns "700|400" into {0, 700, 400}: a leading 0 ms delay followed by alternating on and off
	 * durations. Pieces that cannot be parsed become 0. Null or empty input returns null, which
	 * showNotification treats as no vibration.
	 */
	private long[] parseVibrationPattern(String vibrationString) {
		if (vibrationString == null || vibrationString.length() == 0) {
			return null;
		}
		String[] vibrationPatternStrings = StringSplitter.split('|', vibrationString);
		long[] vibrationPattern = new long[vibrationPatternStrings.length + 1];
		vibrationPattern[0] = 0;
		for (int i = 0; i < vibrationPatternStrings.length; i++) {
			try {
				vibrationPattern[i + 1] = Long.parseLong(vibrationPatternStrings[i]);
			} catch (NumberFormatException e) {
				vibrationPattern[i + 1] = 0;
			}
		}
		return vibrationPattern;		
	}

	private void scheduleAlarm() {
		log("setting alarm repeating." );
		if (config == null) {
			return;
		}
		
		Context ctx = getBaseContext();
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// The alarm targets this service, so when it fires onStartCommand runs again with the
		// device id and secret as extras.
		Intent i = new Intent(ctx, PingService.class);
		i.putExtra("did", config.getDeviceId());
		i.putExtra("hash", config.getSecret());
		// Setting an equal PendingIntent replaces any earlier alarm, so each call pushes the
		// single wake-up forward. With alarmInterval at 0, max(900000, 0) gives a 15-minute delay.
		PendingIntent pi = PendingIntent.getService(ctx, 0, i, 0);

		// Set wake up
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Math.max(15 * 60 * 1000, alarmInterval),  pi);
	}

	/**
	 * Nothing is created until a device id is known. An existing process is kept while isRunning
	 * is true; otherwise a fresh instance replaces it.
	 */
	private void startPingProcess() {
		log("init PingProcess");
		if (config.getDeviceId() == null) {
			return;
		}
		log("device id " + config.getDeviceId());
		if (pingProcess == null) {
			pingProcess = new PingProcess();
			log("Start ping process as new " + pingProcess);
		} else if (pingProcess.isRunning()) {
			log("onStartCommand PingProcess is running.");
		} else {
			pingProcess = new PingProcess();
			log("Start ping process over terminated " + pingProcess);
		}
	}

	/**
	 * A missing file marks config dirty so the first save creates it. For an existing file, state
	 * is read under the "pingstate" prefix, and the stored averages are pushed into
	 * WaitPingService as overrides. Read failures leave config unchanged and are only printed.
	 */
	private void loadConfig() {
		if (!configFile.exists()) {
			log("LOAD new " + configFile);
			config.dirty = true;
			return;
		}
		try {
			log("LOAD existing " + configFile);
			config.dirty = true;
			config.readFrom(NodeFiler.openReaderWithPrefix(configFile, "pingstate"));
			WaitPingService.setSuccessTimeOverride(config.getAverageSuccessTime());
			WaitPingService.setErrorTimeOverride(config.getAverageErrorTime());
			logConfig(config);
		} catch (IOException e) {
			System.err.println("Unable to load config: " + e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void logConfig(WaitState config) {
		log("Config DeviceID " + config.getDeviceId());
		// Only the secret's length goes into the log, never its content.
		log("Config Secret " + (config.getSecret() == null ? "null" : config.getSecret().length() + "chars"));
		log("Config Average success time " + config.getAverageSuccessTime());
		log("Config Average error time " + config.getAverageErrorTime());
	}

	@Override
	public IBinder onBind(Intent intent) {
		log("onBind " + startId);
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate " + startId);
	}

	/**
	 * Stops polling, saves regardless of the hourly throttle, and cancels all notifications this
	 * app has posted.
	 */
	@Override
	public void onDestroy() {
		log("onDestroy " + startId);
		if (pingProcess != null) {
			pingProcess.stop();
			pingProcess = null;
		}
		saveConfig(true);
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		log("onRebind " + startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		this.startId = startId;
		log("onStartCommand " + startId + " with device " + config.getDeviceId() + ", secret " + (config.getSecret() == null ? "null" : config.getSecret().length() + "chars") + " pingProcess " + pingProcess);

		this.soundPlayer = new SoundPlayer(getApplicationContext());
		this.filesDir = getFilesDir(); // Needs Android context
		this.configFile = new File(filesDir, "ping.cfg");
		// Config is reloaded on every start command before the intent extras are applied, so
		// credentials from the intent override the stored ones.
		loadConfig();
		if (intent != null) {
			String deviceId = intent.getStringExtra("did");
			if (deviceId != null) {
				config.setDeviceId(deviceId);
			}
			String secret = intent.getStringExtra("hash");
			if (secret != null) {
				config.setSecret(secret);
			}
		}
		// Notification boilerplate
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		CharSequence title = getText(R.string.pingservice_notification_title);
		CharSequence message = getText(R.string.pingservice_notification_started);
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(message);
		Intent notificationIntent = new Intent(this, Lookoo.class);
		notificationIntent.putExtra("FromNotificationService", "mail");
		// FLAG_UPDATE_CURRENT keeps the extras of the single activity PendingIntent up to date.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(contentIntent);
		
		// The alarm is scheduled before the process starts, so even with no device id the service
		// is started again in 15 minutes.
		scheduleAlarm();
		startPingProcess();
		// If the service is killed, the system restarts it with the last intent, so the device id
		// and secret extras are delivered again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		log("onUnbind " + startId);
		saveConfig(true);
		return super.onUnbind(intent);
	}
	
	/**
	 * Relies on the builder and manager created in onStartCommand. It posts only when there is
	 * message text, a sound URI or a vibration pattern. Every post uses the same id, so a new
	 * notification replaces the previous one.
	 */
	public void showNotification(int notificationSoundCode, long[] vibration, String errorOrMessage) {
		notificationBuilder.setWhen(System.currentTimeMillis());
		boolean notify = false;
		if (errorOrMessage != null && errorOrMessage.length() != 0) {
			notificationBuilder.setContentText(errorOrMessage);
			notify = true;
		} else {
			notificationBuilder.setContentText("");
		}
		Uri uri = SizeResources.uriForSize(notificationSoundCode);
		notificationBuilder.setSound(uri);
		notify = notify || (uri != null);

		if (vibration != null && vibration.length != 0) {
			notificationBuilder.setVibrate(vibration);
			notify = true;
		} else {
			notificationBuilder.setVibrate(null);
		}

		if (notify) {
			// A blue light blinking 300 ms on and 1000 ms off.
			notificationBuilder.setLights(0xff0000ff, 300, 1000);
			notificationManager.notify(R.string.pingservice_notification_title, notificationBuilder.build());
		}
	}

	public void setLocation(Location location) {
		PingService.location = location;
	}

	/**
	 * Joins messages with newlines; "a" then "b" yields "a\nb".
	 */
	public void appendMessage(String message) {
		if (pendingMessages.length() > 0) {
			pendingMessages.append('\n');
		}
		pendingMessages.append(message);
	}

	/**
	 * Changes only the in-memory config; the values reach disk on the next save.
	 */
	public void setCredentials(String deviceId, String secret) {
		config.setDeviceId(deviceId);
		config.setSecret(secret);
	}

	public void setReferenceDate(Date referenceDate) {
		PingService.referenceDate = referenceDate;
	}

	/**
	 * The polling worker; it reads and updates the enclosing service's fields.
	 */
	public class PingProcess extends WaitPingService {

		public PingProcess() {
			super(360);
		}

		@Override
		public void onWaitResponse(WaitResponse response) {
			log("notifyServerContent");
			
			// Each response is expected to advance the sequence by exactly one. For example, a
			// stored 5 and a response of 7 set outOfSync, which causes a resync broadcast on the
			// next request.
			outOfSync = response.getWaitSequence() != serverSequence + 1;
			if (outOfSync) {
				log("Out of sync: server access sequence " + response.getWaitSequence() + " differs from expected by client " + serverSequence + "+1.");
			}
			// Notifies only when the new-dialog count grows, so an unchanged or lower count stays
			// silent. A missing sound falls back to "long" and a missing vibration to a seven-step
			// pattern.
			if (PingService.newMessageCount < response.getDialogsNewCount()) {
				String notificationSoundSize = response.getNotificationSound() == null ? "long" : response.getNotificationSound();
				String notificationVibrationPattern = response.getNotificationVibrate() == null ? "700|400|700|400|700|400|700" : response.getNotificationVibrate();
				int notificationSoundcode = SizeResources.parseSizeCode(notificationSoundSize);
				long[] notificationVibration = parseVibrationPattern(notificationVibrationPattern);
				showNotification(notificationSoundcode, notificationVibration, response.getDialogsNewCount() + " neue Nachrichten.");
			}
			// Stored after the comparison so the next response is compared against this one.
			PingService.newMessageCount = response.getDialogsNewCount();
			PingService.serverSequence = response.getWaitSequence();

			sendBroadcast(new Intent("INTENT_ACTION_SERVER_UPDATED"));
			saveConfig(false);
		}

		@Override
		public boolean prepareRequest(WaitRequest waitRequest) {
			log("applyToWaitRequest");
			if (config.getDeviceId() == null) {
				return false;
			}
			// Returns false without touching the request when no device id is set.
			waitRequest.setDeviceId(config.getDeviceId());
			waitRequest.setSecret(config.getSecret());
			waitRequest.setCreated(new Date(System.currentTimeMillis()));
			if (referenceDate != null) {
				waitRequest.setLastInteraction(referenceDate);
			}
			// A latitude or longitude of exactly 0 is treated as no fix, and then both are
			// omitted.
			if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
				waitRequest.setGpsLatitude(location.getLatitude());
				waitRequest.setGpsLongitude(location.getLongitude());
			}
			synchronized (pendingMessages) {
				if (pendingMessages.length() > 0) {
					waitRequest.setLogLines(pendingMessages.toString());
					pendingMessages.setLength(0);
				}
			}

			// A sequence of 0 means nothing has been received since the static value started at 0,
			// so listeners are asked to resync. The request still carries 0, and the value is then
			// raised to 1 so this broadcast happens only once.
			waitRequest.setWaitSequence(serverSequence);
			if (serverSequence == 0) {
				log("Resync broadcast after startup.");
				sendBroadcast(new Intent("INTENT_ACTION_SERVER_RESYNC"));
			} else if (outOfSync) {
				log("Resync broadcast after bad count sequence.");
				sendBroadcast(new Intent("INTENT_ACTION_SERVER_RESYNC"));
			}
			if (serverSequence == 0) {
				serverSequence = 1;
			}
			outOfSync = false;
			log("Send wait call with sequence " + waitRequest.getWaitSequence() + ".");
			saveConfig(false);
			// Each prepared request pushes the wake-up alarm another 15 minutes ahead.
			scheduleAlarm();
			return true;
		}

		@Override
		public long getLastSuccessTime() {
			// Reports the reference date in ms, or 0 when none has been set.
			if (referenceDate == null) return 0;
			return referenceDate.getTime();
		}
	}
}
