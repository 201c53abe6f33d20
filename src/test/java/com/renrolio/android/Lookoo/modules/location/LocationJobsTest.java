package com.renrolio.android.Lookoo.modules.location;

import static com.renrolio.android.Lookoo.LookooTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrolio.android.Lookoo.Lookoo;
import com.renrolio.android.Lookoo.LookooTestSupport;
import com.renrolio.android.Lookoo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceInfo;
import unnamed.LocationSource;
import unnamed.UserConfig;

/** The location menu, its manager and the location propagation: the location manager against the stand-in geocode server. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
	private ActivityController<ActivityLocationManager> opened;

	@Before
	public void useGeocodeServer() {
		// the host has no platform geocoder, so AddressLookup asks the geocode JSON API
		ShadowGeocoder.setIsPresent(false);
	}

	@After
	public void backOnAir() {
		System.clearProperty("stubs.offline");
		opened.destroy(); // stops the status timer
	}

	/** Manual tab: the menu opens the manager, a typed address is geocoded, stored and pushed. */
	@Test
	public void manualAddressIsStoredInDeviceConfig() {
		ActivityLocationManager manager = openFromMenu(LookooTestSupport.startLookoo());
		// the GPS tab, shown first, asks for the location permission
		assertEquals(1234, shadowOf(manager).getLastRequestedPermission().requestCode);

		TextView result = manualSearch(manager, "Alexanderplatz Berlin");
		waitForText(result, "Berlin");
		DeviceInfo device = app().getDeviceConfig();
		assertEquals(LocationSource.Manual, device.getLocationDetectMode());
		assertEquals(52.5219, device.getLocationLatitude(), 1e-6);
		assertEquals(13.4132, device.getLocationLongitude(), 1e-6);
		assertEquals("Berlin", device.getLocationDescription());
		assertEquals("Berlin\n52.5219 / 13.4132", result.getText().toString());
		// pushDeviceConfig hands the manual location on to the user
		UserConfig user = app().getUserConfig();
		assertEquals(52.5219, user.getLatitude(), 1e-6);
		assertEquals("Berlin", user.getLocationDescription());

		// nothing known, searched with the keyboard's search key: the not-found line, the stored location stays
		EditText input = (EditText) manager.findViewById(R.id.activity_locationmanager_manual_input);
		input.setText("Atlantis");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForText(result, manager.getString(R.string.activity_locationmanager_nolocationfound));
		assertEquals("Berlin", app().getDeviceConfig().getLocationDescription());
	}

	/** The geocoder can't be reached: the toast, and the manual tab keeps the error line. */
	@Test
	public void unreachableGeocoderShowsToast() {
		ActivityLocationManager manager = openFromMenu(LookooTestSupport.startLookoo());
		System.setProperty("stubs.offline", "maps.googleapis.com");
		final TextView result = manualSearch(manager, "Alexanderplatz Berlin");
		LookooTestSupport.waitFor("the toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Fehlerhafte Verbindung zu Google.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, app().getDeviceConfig().getLocationLatitude(), 0);
		// the next tab change shows the error line
		tabs(manager).setCurrentTab(0);
		tabs(manager).setCurrentTab(1);
		assertTrue(result.getText().toString().startsWith(manager.getString(R.string.activity_locationmanager_nolocationmanager)));
	}

	/** GPS tab and LocationUpdater: the mode is stored, a fix goes to device and user with its city. */
	@Test
	public void gpsFixUpdatesDeviceAndUser() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityLocationManager manager = openFromMenu(LookooTestSupport.startLookoo());
		tabs(manager).setCurrentTab(1);
		tabs(manager).setCurrentTab(0);
		assertEquals(LocationSource.Gps, app().getDeviceConfig().getLocationDetectMode());
		final TextView status = (TextView) manager.findViewById(R.id.activity_locationmanager_gps_result);
		// no fix yet: the no-GPS line
		waitForText(status, manager.getString(R.string.activity_locationmanager_nogps));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.5225);
		fix.setLongitude(13.4140);
		fix.setTime(System.currentTimeMillis() + 151000); // a fix more than 150 s after the start (dated ahead: the test does not wait so long)
		shadowOf(locations).simulateLocation(fix);
		// the next refresh shows the fresh fix with its city and its own time, without the no-GPS line
		final String noGps = manager.getString(R.string.activity_locationmanager_nogps);
		final String fixTime = new SimpleDateFormat("HH:mm:ss").format(new Date(fix.getTime()));
		LookooTestSupport.waitFor("the fix", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return status.getText().toString().contains("Berlin") && !status.getText().toString().contains(noGps)
						&& status.getText().toString().contains(fixTime);
			}
		});
		DeviceInfo device = app().getDeviceConfig();
		assertEquals(52.5225, device.getGpsLatitude(), 1e-6);
		assertEquals(52.5225, device.getLocationLatitude(), 1e-6);
		assertEquals(13.4140, device.getLocationLongitude(), 1e-6);
		assertEquals("Berlin", device.getLocationDescription());
		UserConfig user = app().getUserConfig();
		assertEquals(13.4140, user.getLongitude(), 1e-6);
		assertEquals("Berlin", user.getLocationDescription());

		// the button opens the system settings and closes the manager
		manager.findViewById(R.id.activity_locationmanager_gps_config).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(manager).getNextStartedActivity().getAction());
		assertTrue(manager.isFinishing());
	}

	private ActivityLocationManager openFromMenu(Lookoo lookoo) {
		shadowOf(lookoo).clickMenuItem(R.id.menu_locationmanager);
		ShadowActivity.IntentForResult started = shadowOf(lookoo).getNextStartedActivityForResult();
		assertEquals(8276, started.requestCode);
		assertEquals(ActivityLocationManager.class.getName(), started.intent.getComponent().getClassName());
		opened = Robolectric.buildActivity(ActivityLocationManager.class, started.intent).setup();
		return opened.get();
	}

	private static TabHost tabs(ActivityLocationManager manager) {
		return (TabHost) manager.findViewById(R.id.activity_locationmanager_tab);
	}

	/** Switches to the manual tab, types the address and taps the search icon. */
	private static TextView manualSearch(ActivityLocationManager manager, String address) {
		tabs(manager).setCurrentTab(1);
		((EditText) manager.findViewById(R.id.activity_locationmanager_manual_input)).setText(address);
		manager.findViewById(R.id.activity_locationmanager_manual_exec).performClick();
		return (TextView) manager.findViewById(R.id.activity_locationmanager_manual_result);
	}

	private static void waitForText(final TextView view, final String text) {
		LookooTestSupport.waitFor("'" + text + "'", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getText().toString().contains(text);
			}
		});
	}
}
