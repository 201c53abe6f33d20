/*
 * Checks a server for a newer release of the app and, if the user agrees, downloads the APK and
 * asks the system to install it. checkForUpdate starts a background task that fetches and parses
 * version XML, then shows a confirmation dialog on the UI thread when the server's release differs
 * from the running one. Confirming the dialog starts a second background task that streams the APK
 * into app-private storage and, back on the UI thread, opens the package installer on it through a
 * content URI. Both tasks share the activity, the URLs and the single APK file location held by
 * the updater.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.provider.ApkUpdaterContentProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Helper class to download and install newer versions of an app.
 */
public class AppUpdater {
	private final Activity activity;
	private final URL versionUrl;
	private final URL apkUrl;
	private final String currentRelease;
	/**
	 * Points at the same file that downloadApk writes through openFileOutput, because
	 * openFileOutput places files in getFilesDir(); the two names must stay identical.
	 */
	private final File apkFile;

	/**
	 * Creates a new AppUpdater.
	 * 
	 * @param currentRelease
	 *            the release string of the running app, compared with the release reported by the server.
	 */
	public AppUpdater(URL versionUrl, URL apkUrl, String currentRelease, Activity activity) {
		this.versionUrl = versionUrl;
		this.apkUrl = apkUrl;
		this.currentRelease = currentRelease;
		this.activity = activity;
		this.apkFile = new File(activity.getFilesDir(), "LOOKOO.apk");
	}

	/**
	 * Checks if a newer version of the app is available and displays an alert. If the user agrees to update, the update
	 * is downloaded automatically.
	 */
	public void checkForUpdate() {
		// Runs the fetch off the UI thread; showUpdateDialog then runs on the UI thread through
		// onPostExecute.
		new VersionCheckTask().execute(new String[] { "" });
	}

	public void downloadAndInstall() {
		// The download runs in the background and installApk runs on the UI thread, where showing
		// toasts and starting activities are allowed.
		new ApkDownloadTask().execute(new String[] { "" });
	}

	/**
	 * The task to fetch version information from the server.
	 */
	class VersionCheckTask extends AsyncTask {
		public VersionCheckTask() {
			super();
		}

		/**
		 * Returns null on a network or parse failure, which showUpdateDialog treats as nothing to
		 * do; on a parse failure the raw XML is printed to help diagnose it.
		 */
		protected CodeVersion fetchVersion(String... parms) {
			String xml = null;
			try {
				xml = new HttpClient().fetchString(versionUrl);
				final XmlIterator xi = new XmlIterator(xml, "/codeversion");
				final CodeVersion version = new CodeVersion();
				version.readFrom(xi);
				return version;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (XmlParseException xpe) {
				xpe.printStackTrace();
				if (xml != null)
					System.err.println(xml);
			}
			return null;
		}

		protected void showUpdateDialog(final CodeVersion version) {
			if (version == null) {
				// nothing fetched
				return;
			}

			System.out.println("Version on Server: " + version.getText() + ", release " + version.getRelease()
					+ ", major " + version.getMajorChange() + ", minor " + version.getMinorChange());

			// The local release is trimmed before comparing, so " 12 " matches a server release
			// "12"; a null local release or any mismatch, including an older server release, leads
			// to the dialog.
			if (currentRelease != null && currentRelease.trim().equals(version.getRelease())) {
				// same release, remove any old download
				apkFile.delete();

			} else {
				// release doesn't match
				System.out.println("New release " + version.getRelease() + " available, this release is "
						+ currentRelease + ".");

				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(R.drawable.alert_info);
				builder.setTitle("Neue Version installieren?");
				builder.setMessage("Neue Version " + version.getText() + " verfügbar. "
						+ "Diese Version ist " + currentRelease + ".");
				builder.setPositiveButton("installieren", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(activity, "Installiere neue Version " + version.getText() + ".", Toast.LENGTH_SHORT)
								.show();
						downloadAndInstall();
					}
				});
				// A null listener means cancelling just closes the dialog without downloading.
				builder.setNegativeButton("abbrechen", null);
				builder.setCancelable(true);
				builder.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The parameters are forwarded as a String array, the type checkForUpdate passes in.
			return fetchVersion((String[]) params);
		}

		@Override
		protected void onPostExecute(Object version) {
			showUpdateDialog((CodeVersion) version);
		}
	}

	/**
	 * The task to load and install releases.
	 */
	class ApkDownloadTask extends AsyncTask {

		public ApkDownloadTask() {
			super();
		}

		protected File downloadApk(String... parms) {
			// Removes any earlier copy so that a stale APK cannot be installed if this download
			// fails.
			apkFile.delete();

			BufferedInputStream bin = null;
			BufferedOutputStream bout = null;
			try {
				final InputStream in = new HttpClient().openStream(apkUrl);
				bin = new BufferedInputStream(in);
				final FileOutputStream out = activity.openFileOutput("LOOKOO.apk", android.content.Context.MODE_PRIVATE);
				bout = new BufferedOutputStream(out);

				// The whole response body becomes the file content; returning apkFile is correct
				// because openFileOutput wrote to the same path.
				StreamUtil.copy(bin, bout);
				return apkFile;
			} catch (IOException ioe) {
				// Returns null below, which installApk reports to the user as a failed
				// installation.
				ioe.printStackTrace();

			} finally {
				// Both streams are closed even after a failure, and errors on close are ignored so
				// they cannot hide the result.
				if (bin != null)
					try {
						bin.close();
					} catch (Exception e) {
					}
				if (bout != null)
					try {
						bout.close();
					} catch (Exception e) {
					}
			}

			return null;
		}

		/**
		 * Requests installation of the downloaded APK file. The file is private, so the installer reads it
		 * through ApkUpdaterContentProvider.
		 * 
		 * @param apkFile
		 *            downloaded APK file.
		 */
		protected void installApk(File apkFile) {
			if (apkFile == null) {
				Toast.makeText(activity, "Installation fehlgeschlagen.", Toast.LENGTH_SHORT).show();
				return;
			}

			System.out.println("Installing new release " + apkFile.length() + " Bytes.");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The installer cannot read the private file directly, so the URI combines the
			// provider's base URI with the file name, for example ending in /LOOKOO.apk.
			intent.setDataAndType(Uri.withAppendedPath(ApkUpdaterContentProvider.CONTENT_URI, apkFile.getName()), "application/vnd.android.package-archive");
			intent.putExtra("com.android.browser.application_id", activity.getPackageName());
			// Required because the installer is started as a separate task from this activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, "Installation fehlgeschlagen.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object... parms) {
			return downloadApk((String[]) parms);
		}

		@Override
		protected void onPostExecute(Object file) {
			installApk((File) file);
		}
	}
}
