package com.renrolio.android.Lookoo;

import static com.renrolio.android.Lookoo.LookooTestSupport.app;
import static com.renrolio.android.Lookoo.LookooTestSupport.content;
import static com.renrolio.android.Lookoo.LookooTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renrolio.android.Lookoo.intents.ShowUserIntent;
import com.renrolio.android.Lookoo.modules.system.FragmentSearchResult;
import com.renrolio.android.Lookoo.service.LookooBroadcastReceiver;
import com.renrolio.android.Lookoo.service.PingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppUpdater;
import unnamed.StreamUtil;
import unnamed.WaitRequest;
import unnamed.WaitResponse;
import unnamed.XmlIterator;

/** Keyword search, app update, long poll and notification, boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	@Before
	public void resetPingState() {
		ReflectionHelpers.setStaticField(PingService.class, "serverSequence", 0L);
		ReflectionHelpers.setStaticField(PingService.class, "newMessageCount", 0);
	}

	/** A word typed in the drawer is queried on the server; the list shows the user found, a tap opens her; a second word gets its own answer. */
	@Test
	public void searchWordListsServerResults() {
		Lookoo activity = LookooTestSupport.startLookoo();
		// off the network, so that the pending state cannot be passed before it is seen
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(connectivity);
		network.setActiveNetworkInfo(null);
		final FragmentSearchResult page = search(activity, "Salsa");
		assertTrue(page.getView().findViewById(R.id.fragment_searchresult_pending).isShown());
		network.setActiveNetworkInfo(online);
		app().syncNow();
		final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.fragment_searchresult_listview);
		waitFor("the server's result", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.isShown() && list.getChildCount() > 0;
			}
		});
		assertTrue(LookooTestSupport.visibleTexts(list.getChildAt(1)).contains("Anna"));
		shadowOf(app()).clearBroadcastIntents();
		list.getChildAt(1).performClick(); // Anna's row, under the heading "Benutzer:"
		boolean opened = false;
		for (Intent intent : shadowOf(app()).getBroadcastIntents())
			opened |= ShowUserIntent.ACTION.equals(intent.getAction());
		assertTrue("ShowUserIntent sent", opened);

		final RecyclerView next = (RecyclerView) search(activity, "Jazz").getView().findViewById(R.id.fragment_searchresult_listview);
		waitFor("the second word's result", () -> next.isShown() && LookooTestSupport.visibleTexts(next).matches("(?s).*Eva.*Jazz im Keller.*"));
	}

	/** Search rules: the local words answer at once, "!" commands come from the server. */
	@Test
	public void searchLocalWordsAndCommands() {
		Lookoo activity = LookooTestSupport.startLookoo();
		assertEquals("1.69 (16.03.2019)", text(search(activity, "version")));
		assertTrue(text(search(activity, "statistics")).startsWith("Pakete erfolgreich "));
		assertTrue(text(search(activity, "!status")).matches("\\d+ Benutzer, \\d+ Veranstaltungen, \\d+ Geräte\\."));
		assertEquals("Unbekannter Befehl 'nix'.", text(search(activity, "!nix")));
	}

	/** A newer release on the server asks to install it; install downloads it and hands it to the installer. */
	@Test
	public void newerReleaseIsDownloadedAndInstalled() throws Exception {
		LookooTestSupport.startLookoo();
		waitFor("the update dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Neue Version installieren?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final List<Intent> started = new ArrayList<Intent>();
		waitFor("the installer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;)
					if (Intent.ACTION_VIEW.equals(i.getAction()))
						started.add(i);
				return !started.isEmpty();
			}
		});
		// the download is private to the app; the installer reads it through the updater provider
		assertEquals("content://com.renrolio.android.lookoo.updater/LOOKOO.apk", started.get(0).getDataString());
		assertEquals("application/vnd.android.package-archive", started.get(0).getType());
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		StreamUtil.copy(app().getContentResolver().openInputStream(started.get(0).getData()), read);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/updates/app.apk")), read.toByteArray());
	}

	/** Update rule: the same release on the server deletes the old download and asks nothing. */
	@Test
	public void sameReleaseDeletesOldDownload() throws Exception {
		LookooTestSupport.startStubs();
		File dir = Files.createTempDirectory("updates").toFile();
		Files.write(new File(dir, "app.version").toPath(), "<codeversion>\n<text>1.69 (16.03.2019)</text>\n<release>1.69</release>\n</codeversion>\n"
				.getBytes(StandardCharsets.UTF_8));
		final File apk = new File(app().getFilesDir(), "LOOKOO.apk");
		Files.write(apk.toPath(), new byte[] { 1, 2, 3 });
		System.setProperty("stubs.updates", dir.getPath());
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			new AppUpdater(new URL("https://www.updates.example/app.version"), new URL("https://www.updates.example/app.apk"), "1.69", activity)
					.checkForUpdate();
			waitFor("the old download deleted", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !apk.exists();
				}
			});
		} finally {
			System.clearProperty("stubs.updates");
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The service the app starts long-polls; the first reply has the unread welcome dialog: a notification. */
	@Test
	public void waitReplyWithMoreDialogsNotifies() {
		LookooTestSupport.startLookoo();
		Intent start = null;
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;)
			if (i.getStringExtra("did") != null)
				start = i;
		assertNotNull("PingService started with the account", start);
		ServiceController<PingService> service = Robolectric.buildService(PingService.class, start).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			waitFor("the notification", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !shadowOf(nm).getAllNotifications().isEmpty();
				}
			});
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("1 neue Nachrichten.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals("android.resource://com.renrolio.android.Lookoo/" + R.raw.notifydialog, String.valueOf(n.sound));
			assertArrayEquals(new long[] { 0, 700, 400, 700, 400, 700, 400, 700 }, n.vibrate);
			assertEquals(Lookoo.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		} finally {
			service.destroy();
		}
	}

	/** Long-poll rule: a reply must carry the sent sequence plus one (2 after the start); a gap resyncs once. */
	@Test
	public void waitSequenceRule() throws Exception {
		PingService service = Robolectric.buildService(PingService.class).create().startCommand(0, 1).get();
		PingService.PingProcess ping = service.new PingProcess();
		try {
			service.setCredentials("d1", "s1");
			assertEquals(0, send(ping));
			assertTrue(resynced());
			reply(ping, 2);
			assertEquals(2, send(ping));
			assertFalse(resynced());
			reply(ping, 5);
			assertEquals(5, send(ping));
			assertTrue(resynced());
			assertEquals(5, send(ping));
			assertFalse(resynced());
		} finally {
			ping.stop();
		}
	}

	/** Boot starts the long-poll service, a network change is passed on to the app. */
	@Test
	public void bootStartsPingService() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent boot = null;
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) // besides the application's own start
			if ("boot".equals(i.getStringExtra("source")))
				boot = i;
		assertEquals(PingService.class.getName(), boot.getComponent().getClassName());
	}

	// helpers

	private static FragmentSearchResult search(final Lookoo activity, final String word) {
		EditText input = (EditText) activity.findViewById(R.id.drawer_search_input);
		input.setText(word);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("the result page of " + word, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return content(activity) instanceof FragmentSearchResult && content(activity).isResumed()
						&& word.equals(((TextView) content(activity).getView().findViewById(R.id.fragment_searchresult_header)).getText().toString());
			}
		});
		return (FragmentSearchResult) content(activity);
	}

	private static String text(FragmentSearchResult page) {
		return ((TextView) page.getView().findViewById(R.id.fragment_searchresult_text)).getText().toString();
	}

	private static long send(PingService.PingProcess ping) {
		shadowOf(app()).clearBroadcastIntents();
		WaitRequest request = new WaitRequest();
		assertTrue(ping.prepareRequest(request));
		return request.getWaitSequence();
	}

	private static boolean resynced() {
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if ("INTENT_ACTION_SERVER_RESYNC".equals(i.getAction()))
				return true;
		return false;
	}

	private static void reply(PingService.PingProcess ping, long sequence) throws Exception {
		WaitResponse response = new WaitResponse();
		response.readFrom(new XmlIterator("<waitresponse>\n<waitsequence>" + sequence + "</waitsequence>\n</waitresponse>\n", "/waitresponse"));
		ping.onWaitResponse(response);
	}
}
