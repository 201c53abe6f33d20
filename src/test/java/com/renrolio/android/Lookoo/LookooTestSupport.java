package com.renrolio.android.Lookoo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrolio.android.Lookoo.service.PingService;

import unnamed.ActivityModule;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: starts the stand-in servers of stubs/ once, starts the app as its host does, and runs
 * the main looper (with its clock) until what the app does in the background has arrived.
 */
public final class LookooTestSupport {

	private LookooTestSupport() {
	}

	public static LookooApplication app() {
		return (LookooApplication) RuntimeEnvironment.getApplication();
	}

	/** The stand-in servers, started once per JVM. */
	public static void startStubs() {
		try {
			stubs.Stubs.start();
		} catch (Exception e) {
			throw new AssertionError("stub servers did not start", e);
		}
	}

	/**
	 * The host's part of a later start: the long-poll service is already running and bound, as Android
	 * keeps it after the first start (Robolectric starts no service by itself).
	 */
	public static void hostPingService() {
		PingService service = Robolectric.buildService(PingService.class).create().get();
		IBinder binder = service.onBind(null);
		ComponentName name = new ComponentName(app(), PingService.class);
		shadowOf(app()).setComponentNameAndServiceForBindService(name, binder);
		shadowOf(Looper.getMainLooper()).idle();
		for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections()) {
			connection.onServiceConnected(name, binder);
		}
	}

	/** Starts Lookoo from the launcher and waits until the app is registered and its start page is placed. */
	public static Lookoo startLookoo() {
		return awaitStartPage(launch());
	}

	/** Starts the stand-in servers, then Lookoo as the launcher does. */
	public static Lookoo launch() {
		startStubs();
		return Robolectric.buildActivity(Lookoo.class).setup().get();
	}

	/** Waits until the app is registered and the start page is placed. */
	public static Lookoo awaitStartPage(final Lookoo activity) {
		waitFor("the start page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app().isConfigured() && content(activity) instanceof ActivityModule;
			}
		});
		return activity;
	}

	/** The fragment in the main content slot. */
	public static Fragment content(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.activity_lookoo_content);
	}

	/** Runs the main looper in 100 ms steps of its clock until the condition holds (at most 20 s real time). */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	/** The texts under a view that is not gone (a closed drawer is only invisible), one per line. */
	public static String visibleTexts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() == View.GONE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
