package com.renrolio.android.Lookoo;

import static com.renrolio.android.Lookoo.LookooTestSupport.app;
import static com.renrolio.android.Lookoo.LookooTestSupport.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;
import com.renrolio.android.Lookoo.modules.profile.FragmentProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Node;
import unnamed.NodeList;
import unnamed.SyncEngine;
import unnamed.DeviceInfo;

/** The first start and the application's sync: the program's start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookooStartTest {

	/** First start: the intro, then registration, the drawer with its rows and the profile page. */
	@Test
	public void firstStartShowsIntroThenDrawerAndProfile() throws IOException {
		LookooTestSupport.startStubs();
		ActivityController<Lookoo> controller = Robolectric.buildActivity(Lookoo.class).create().start().postCreate(null).resume();
		assertTrue(content(controller.get()) instanceof FragmentIntro);

		Lookoo activity = LookooTestSupport.awaitStartPage(controller.visible().get());
		final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.activity_lookoo_drawer_layout);
		final View navigation = activity.findViewById(R.id.activity_lookoo_navigation);
		LookooTestSupport.waitFor("the drawer opening", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Robolectric draws no frames, so the slide stays at its start: opening (2) or open (1)
				int state = ReflectionHelpers.getField(navigation.getLayoutParams(), "openState");
				return drawer.isDrawerOpen(navigation) || (state & 3) != 0;
			}
		});
		assertTrue(content(activity) instanceof FragmentProfile);
		String menu = LookooTestSupport.visibleTexts(activity.findViewById(R.id.activity_lookoo_navigation));
		String page = LookooTestSupport.visibleTexts(activity.findViewById(R.id.activity_lookoo_content));
		System.out.println("Drawer:\n" + menu + "Page:\n" + page);
		screenshot(activity, new File("target/lookoo-start.png"));
		assertTrue(menu, menu.matches("(?s).*Mein Profil.*Nachrichten.*Leute.*Veranstaltungen.*Coupons.*"));
		assertEquals("profile.view", app().getDeviceConfig().getCurrentMenuSelection());

		// the nodes the server sent were announced to the screens
		boolean announced = false;
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			announced |= NodeModifiedIntent.ACTION.equals(intent.getAction())
					&& app().getUserConfig().getText().equals(NodeModifiedIntent.getNodeId(intent));
		}
		assertTrue("NodeModifiedIntent for the user config", announced);
	}

	/** First start on the 3-column layout (large-land) with the account coming after onCreate: the menu column and the profile page. */
	@Test
	@Config(qualifiers = "large-land")
	public void firstStartOnThreeColumnsWithLateAccount() {
		System.setProperty("stubs.offline", "sync.service.example"); // the sync server answers late
		LookooTestSupport.startStubs();
		ActivityController<Lookoo> controller = Robolectric.buildActivity(Lookoo.class).create();
		System.clearProperty("stubs.offline");
		assertNull(controller.get().findViewById(R.id.activity_lookoo_drawer_layout));
		controller.start().postCreate(null).resume().visible();
		LookooTestSupport.waitFor("the account", () -> app().isConfigured()); // the app's next try, some 15 s later
		Lookoo activity = LookooTestSupport.awaitStartPage(controller.get());
		assertTrue(content(activity) instanceof FragmentProfile);
		String menu = LookooTestSupport.visibleTexts(activity.findViewById(R.id.activity_lookoo_navigation));
		assertTrue(menu, menu.matches("(?s).*Mein Profil.*Nachrichten.*Leute.*Veranstaltungen.*Coupons.*"));
	}

	/** A later start, with the long-poll service running: the wait page instead of the intro. */
	@Test
	public void laterStartShowsNoIntro() {
		LookooTestSupport.startStubs();
		LookooTestSupport.hostPingService();
		ActivityController<Lookoo> controller = Robolectric.buildActivity(Lookoo.class).create().start().postCreate(null).resume();
		// the wait page, or already the start page when the account came before the screen
		assertFalse(content(controller.get()) instanceof FragmentIntro);
		assertTrue(content(LookooTestSupport.awaitStartPage(controller.visible().get())) instanceof FragmentProfile);
	}

	/** A client change goes out with the next sync and is no longer pending once the server acks it. */
	@Test
	public void clientChangeIsSentAndAcked() {
		LookooTestSupport.startLookoo();
		final SyncEngine engine = ReflectionHelpers.getField(app(), "syncEngine");
		final DeviceInfo device = app().getDeviceConfig();
		device.setCurrentMenuSelection("users.favorites");
		app().saveDeviceInfo(device);
		assertTrue(pending(engine, device.getText()));
		app().syncNow();
		LookooTestSupport.waitFor("the server's ack", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !pending(engine, device.getText());
			}
		});
		assertFalse(app().hasPendingSync());
	}

	/** What the window shows, as the README's start command promises (Robolectric's native graphics draw it). */
	private static void screenshot(Lookoo activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 20; frame++) { // the frames the display would draw while the drawer slides in
			root.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static boolean pending(SyncEngine engine, String id) {
		NodeList unsynced = engine.getSyncNodes().findUnsynced();
		for (Node node : unsynced == null ? new NodeList() : unsynced) {
			if (id.equals(node.getNodeId())) {
				return true;
			}
		}
		return false;
	}
}
