/*
 * Moves client credentials left by older releases into the current preference keys, then wipes the
 * old on-disk state. migrate is the only public entry. When neither the device key nor the login
 * key is stored, it calls detectOldCredentials, which tries four sources in a fixed order and
 * stops at the first that yields both an id and a secret. Only after such a detection, with both
 * new keys present, does it delete every entry of the files directory and drop and recreate the
 * syncnodes table. ConfigBag and ConfigXmlSerializer serve loadOldConfig, which parses a legacy
 * node file into key/value pairs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Detects the client id and secret of older releases (in legacy
 * config files, legacy node files or old shared preference keys),
 * moves them to the current preference keys, and then deletes the
 * old files and recreates the sync node database.
 */
public class LegacyConfigMigrator {
	/**
	 * The client and login keys are written by this class, while the dominion and device keys are
	 * only read.
	 */
	private final Context context;
	private final String prefsName;
	private final int prefsMode;
	private final String dominionKey;
	private final String deviceKey;
	private final String clientKey;
	private final String loginKey;

	public LegacyConfigMigrator(Context context, String prefsName,
			int prefsMode, String dominionKey, String deviceKey,
			String clientKey, String loginKey) {
		this.context = context;
		this.prefsName = prefsName;
		this.prefsMode = prefsMode;
		this.dominionKey = dominionKey;
		this.deviceKey = deviceKey;
		this.clientKey = clientKey;
		this.loginKey = loginKey;
	}

	/**
	 * Reads n5/<identity>.dat under the files directory and returns its entries as a ConfigBag, or
	 * null when the file does not exist. Read and parse errors propagate to the caller.
	 */
	private ConfigBag loadOldConfig(String identity)
			throws IOException, XmlParseException {
		File rootDir = new File(context.getFilesDir(), "n5");
		File nodeFile = new File(rootDir, identity + ".dat");
		if (!nodeFile.exists()) {
			System.out.println("loadOldConfig " + nodeFile + " not exists.");
			return null;
		}
		System.out.println("loadOldConfig " + nodeFile);

		// Closing fileIn in the finally releases the file even when parsing throws.
		FileInputStream fileIn = new FileInputStream(nodeFile);
		try {
			BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
			KeyedInputStream in = new KeyedInputStream(bufferedIn);
			in.setKey(ValueTable.values);
			XmlIterator lexer = new XmlIterator(in, "/");
			ConfigBag bag = new ConfigBag();
			ConfigXmlSerializer serializer = new ConfigXmlSerializer(bag);
			serializer.readFrom(lexer);
			return bag;
		} finally {
			fileIn.close();
		}
	}

	/**
	 * Sources are tried in this order: root.cfg in the files directory, root.cfg under lcd, the
	 * node file of a fixed identity, and the old "clientid"/"secret" preference keys. Each runs in
	 * its own try, so a missing or corrupt source is logged and the next is tried. The first
	 * source with both a client id and a secret is copied to clientKey and loginKey with commit,
	 * which writes synchronously, and true is returned. False means no source had both.
	 */
	private boolean detectOldCredentials() {
		try {
			File rootCfgPath = new File(context.getFilesDir(), "root.cfg");
			if (rootCfgPath.exists()) {
				ClientConfig rootCfg = new ClientConfig();
				rootCfg.readFrom(NodeFiler.openReaderWithPrefix(rootCfgPath, "config"));
				if (rootCfg.getClientId() != null && rootCfg.getSecret() != null) {
					SharedPreferences prefs = context.getSharedPreferences(prefsName, prefsMode);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString(clientKey, rootCfg.getClientId());
					edit.putString(loginKey, rootCfg.getSecret());
					edit.commit();
					System.out.println("Detect (in root.cfg) old clientid: "
							+ rootCfg.getClientId());
					return true;
				}
			}
		} catch (Exception e) {
			System.err.println("Detect (in root.cfg) old clientid: " + e);
		}

		try {
			File dirPath = new File(context.getFilesDir(), "lcd");
			File rootCfgPath = new File(dirPath, "root.cfg");
			if (rootCfgPath.exists()) {
				ClientConfig rootCfg = new ClientConfig();
				rootCfg.readFrom(NodeFiler.openReaderWithPrefix(rootCfgPath, "config"));
				if (rootCfg.getClientId() != null && rootCfg.getSecret() != null) {
					SharedPreferences prefs = context.getSharedPreferences(prefsName, prefsMode);
					SharedPreferences.Editor edit1 = prefs.edit();
					edit1.putString(clientKey, rootCfg.getClientId());
					edit1.putString(loginKey, rootCfg.getSecret());
					edit1.commit();
					System.out.println("Detect (in root.cfg) old clientid: "
							+ rootCfg.getClientId());
					return true;
				}
			}
		} catch (Exception e) {
			System.err.println("Detect (in root.cfg) old clientid: " + e);
		}

		try {
			ConfigBag bag = loadOldConfig("00000000000000000002");
			if (bag != null) {
				String clientId = bag.get("self.clientid");
				String loginId = bag.get("self.secret");
				if (clientId != null && loginId != null) {
					SharedPreferences prefs = context.getSharedPreferences(prefsName, prefsMode);
					SharedPreferences.Editor edit2 = prefs.edit();
					// ConfigXmlSerializer.readFrom stored these values escaped, so they are
					// unescaped before being saved.
					edit2.putString(clientKey, XmlEntities.unescape(clientId));
					edit2.putString(loginKey, XmlEntities.unescape(loginId));
					edit2.commit();
					System.out.println("Detect (in node userconf) old clientid: "
							+ clientId);
					return true;
				}
			}
		} catch (Exception e) {
			System.err.println("Detect (in node userconf) old clientid: " + e);
		}
		
		try {
			SharedPreferences prefs = context.getSharedPreferences(prefsName, prefsMode);
			String clientId = prefs.getString("clientid", null);
			String secret = prefs.getString("secret", null);
			if (clientId != null && secret != null) {
				SharedPreferences.Editor edit3 = prefs.edit();
				edit3.putString(clientKey, clientId);
				edit3.putString(loginKey, secret);
				// Unlike the file sources, this one also removes the old keys in the same commit,
				// so the credentials end up under a single pair of keys.
				edit3.remove("clientid");
				edit3.remove("secret");
				edit3.commit();
				System.out.println("Detect (shared prefs) old clientid: " + clientId);
				return true;
			}
		} catch (Exception e) {
			System.err.println("Detect (shared prefs) old clientid: " + e);
		}
		
		return false;
	}

	/**
	 * Deletes every entry in the files directory, including the legacy sources read above.
	 * listFiles returns null when the directory can't be listed, and that case deletes nothing.
	 */
	private void deleteOldFiles() {
		File[] files = context.getFilesDir().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// A failure on one entry is printed, and the loop goes on with the next.
			try {
				System.out.println("Delete file or dir " + file);
				FileUtil.deleteRecursively(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void migrate() {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				prefsMode);
		System.out.println("Dominion "
				+ prefs.getString(dominionKey, "-"));
		System.out.println("Device "
				+ prefs.getString(deviceKey, "-"));
		System.out.println("Client "
				+ prefs.getString(clientKey, "-"));
		// The secret itself is not printed, only whether loginKey is set.
		System.out.println("Login "
				+ (prefs.contains(loginKey) ? "***" : "-"));
		// Migration runs only when neither a device key nor a login key is stored. Once either
		// exists, later calls only log.
		if (!prefs.contains(deviceKey) && !prefs.contains(loginKey)) {
			try {
				boolean detected = detectOldCredentials();
				// Deletion needs both a successful detection and both new keys present in prefs.
				// Otherwise the old files and the database are left untouched.
				if (detected && prefs.contains(clientKey)
						&& prefs.contains(loginKey)) {
					System.out.println("Delete delete old release files.");
					deleteOldFiles();
					System.out.println("Delete old database.");
					SQLiteDatabase sqlDatabase = null;
					try {
						SyncNodeDatabase syncNodeDatabase = new SyncNodeDatabase(
								context);
						sqlDatabase = syncNodeDatabase.getWritableDatabase();
						// Dropping the table and then calling onCreate directly empties syncnodes
						// while keeping its schema, so the count logged below reports the fresh
						// table.
						syncNodeDatabase.dropTables(sqlDatabase);
						syncNodeDatabase.onCreate(sqlDatabase);
						SyncNodeDao syncNodeDao = new SyncNodeDao(sqlDatabase);
						long count = syncNodeDao.countEntries();
						System.out.println("Delete database remains " + count
								+ " entries.");
					} finally {
						// The database is closed even if the reset throws. The exception itself is
						// caught and printed by the outer catch.
						if (sqlDatabase != null) {
							sqlDatabase.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the flat key/value pairs of one legacy node file, plus an optional raw configbag text,
	 * and reports type Undefined. Iteration yields keys in Hashtable order, which is not the order
	 * they were read.
	 */
	class ConfigBag implements Payload, Iterable<String> {
		@SuppressWarnings("unused")
		private final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		private String configBag = null;
		private Hashtable<String, String> values = new Hashtable<String, String>();

		private ConfigBag() {

		}

		@Override
		public String getText() {
			return configBag;
		}

		public void setConfigBag(String text) {
			configBag = text;
		}

		public void put(String key, String value) {
				values.put(key, value);
		}

		@Override
		public MessageType getType() {
			return MessageType.Undefined;
		}

		/**
		 * Hashtable rejects null keys, so a null key returns null here instead of letting the
		 * lookup throw.
		 */
		public String get(String key) {
			if (key == null) {
				return null;
			}
			return values.get(key);
		}

		public String getConfigBagValue() {
			return configBag;
		}

		@Override
		public Iterator<String> iterator() {
			return values.keySet().iterator();
		}
	}

	/**
	 * Reads and writes the configuration format of a legacy node file from and into a ConfigBag.
	 * Values stay escaped inside the bag: readFrom escapes each value on the way in, and writeXml
	 * unescapes it on the way out.
	 */
	class ConfigXmlSerializer implements DataHolder, XmlWritable {
		private final ConfigBag bag;

		public ConfigXmlSerializer(ConfigBag bag) {
			this.bag = bag;
		}

		@Override
		public Payload getData() {
			return bag;
		}

		@Override
		public void writeXml(PrintWriter out) {
			// Indentation is applied only when the writer is an IndentingWriter. Any other
			// PrintWriter gets the same lines with no indent calls.
			boolean wpretty = false;
			if (out instanceof IndentingWriter) {
				wpretty = true;
			} else {
				wpretty = false;
			}
			out.println("<configuration>");
			if (wpretty) {
				((IndentingWriter)out).indent();
			}
			// The configbag text is written only when set, and as stored, with no escaping or
			// unescaping.
			if (bag.getConfigBagValue() != null) {
				out.println("<configbag>" + bag.getConfigBagValue()
						+ "</configbag>");
			}
			for (String key : bag) {
				String value = bag.get(key);
				if (value == null) {
					continue;
				}
				out.println("<" + key + ">" + XmlEntities.unescape(value)
						+ "</" + key + ">");
			}
			if (wpretty) {
				((IndentingWriter)out).outdent();
			}
			out.println("</configuration>");
		}

		@Override
		public void readFrom(XmlIterator xmlIt) throws XmlParseException {
			if (!xmlIt.expect("configuration")) {
				throw new XmlParseException("No 'configuration' found: "
						+ xmlIt.getSourceType());
			}
			// This next consumes the opening tag, so the loop starts at its content.
			XmlTagOpen configTag = (XmlTagOpen) xmlIt.next();
			while (xmlIt.hasNext()) {
				XmlNode xmlNode = (XmlNode) xmlIt.next();
				if (xmlNode instanceof XmlAttributeRef) {
					XmlAttributeRef attr = (XmlAttributeRef) xmlNode;
					String name = attr.getName();
					String value = attr.getValue();
					if (name.equals("configbag")) {
						bag.setConfigBag(value);
					} else if ("configuration".equals(name)) {
						// ignore
					} else {
						bag.put(name, XmlEntities.escape(value));
					}
				}
			}
		}
	}
}
