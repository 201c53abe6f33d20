/*
 * Lets the user choose how the device location is found, through a GPS tab and a manual tab in a
 * horizontally scrolling tab bar. The GPS tab shows the stored location and rewrites it from a
 * Timer every five seconds, flagging fixes older than 150 seconds as stale. The manual tab
 * geocodes typed text in a background task and writes the first usable result into the device
 * configuration. Switching tabs saves the chosen mode, and onCreate opens the tab for the saved
 * mode. All shown text comes from buildLocationText, which reads the configuration and the
 * locationSource, gpsStale and managerUnavailable flags.
 */
package com.renrolio.android.Lookoo.modules.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AddressLookup;
import unnamed.DeviceInfo;
import unnamed.LocationQueryHandler;
import unnamed.NumericTools;
import unnamed.TextJoiner;

public class ActivityLocationManager extends FragmentActivity
implements TabHost.OnTabChangeListener {

    private TabHost tabHost;
    /**
     * Wraps the tab widget so that scrollToTab can centre the chosen tab.
     */
    private HorizontalScrollView scroller;
    //
    // Private member variables.
    //
    private LocationSource locationSource;
    /**
     * Formats only the GPS fix time, as hours, minutes and seconds.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private final GpsSettingsListener gpsSettingsListener = new GpsSettingsListener();
    /**
     * Both show methods cancel the previous timer before going on, and onDestroy cancels the last
     * one, so at most one refresh timer runs.
     */
    private Timer timer = null;
    /**
     * Written on the timer thread by LocationRefreshTask; when true, buildLocationText adds the
     * no-GPS line first.
     */
    private boolean gpsStale = false;
    /**
     * Set when the address search throws an I/O error; while true, the manual tab's text starts
     * with the no-location-manager line.
     */
    private boolean managerUnavailable = false;
    /**
     * Created in onCreate with the application's locale and logger; GeocodeTask uses it for both
     * the address search and the locality lookup.
     */
    private AddressLookup locationHelper = null;

    //
    //  - LOCAL HELPER METHODS.
    //

    private void showGpsTab() {
        // The text is filled at once from the stored configuration, then rewritten by the timer,
        // which first runs without delay and then every 5000 ms.
        locationSource = LocationSource.GPS;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        View view = findViewById(R.id.activity_locationmanager_gps_tab);

        Button config = (Button) view.findViewById(R.id.activity_locationmanager_gps_config);
        config.setOnClickListener(gpsSettingsListener);

        TextView status = (TextView) view.findViewById(R.id.activity_locationmanager_gps_result);
        status.setText(buildLocationText());

        TimerTask refresh = new LocationRefreshTask(status);
        timer = new Timer();
        timer.scheduleAtFixedRate(refresh, 0, 5000);
        if (!LocationQueryHandler.hasLocationPermission(getApplicationContext())) {
            ActivityCompat.requestPermissions(ActivityLocationManager.this,
                    new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, 1234);
        }
    }

    private void scrollToTab(int index) {
        View tab = tabHost.getTabWidget().getChildAt(index);
        if(tab == null) return;
        // Example: a 400-pixel scroller and a 120-pixel tab give 200 − 60 = 140. A tab whose left
        // edge is at 300 scrolls to 160, which leaves its centre at 360 − 160 = 200, the middle of
        // the scroller.
        int tabScrollCenter = (scroller.getWidth()>>1) - (tab.getWidth() >> 1);
        scroller.smoothScrollTo(tab.getLeft() - tabScrollCenter, tab.getTop());
    }

    private void showManualTab() {
        locationSource = LocationSource.MANUAL;
        // Stopping the timer keeps GPS refreshes from running while the manual tab is shown; the
        // manual result changes only when a search finishes.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        View view = findViewById(R.id.activity_locationmanager_manual_tab);

        EditText input= (EditText) view.findViewById(R.id.activity_locationmanager_manual_input);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        TextView status = (TextView) view.findViewById(R.id.activity_locationmanager_manual_result);
        status.setText(buildLocationText());

        ImageView execute = (ImageView) view.findViewById(R.id.activity_locationmanager_manual_exec);

        // One listener serves both the keyboard's search action and the execute image, so both
        // routes run the same search.
        ManualInputListener listener= new ManualInputListener(input, status);
        input.setOnEditorActionListener(listener);
        execute.setOnClickListener(listener);
    }

    /**
     * The text is built from lines joined by newlines, in order: an optional error line for the
     * current source, the address or a not-found text, the coordinates rounded to five decimals,
     * and for GPS the fix time.
     */
    private String buildLocationText() {
        LookooApplication app = (LookooApplication) getApplication();

        DeviceInfo config = app.getDeviceConfig();
        double latitude = config.getLocationLatitude();
        double longitude = config.getLocationLongitude();
        String street = config.getLocationDescription();

        TextJoiner text = new TextJoiner("\n");

        // Prepend an error message, if there is one.
        if (locationSource == LocationSource.GPS) {
            if (gpsStale) {
                text.append(getString(R.string.activity_locationmanager_nogps));
            }
        } else if (locationSource == LocationSource.MANUAL) {
            if (managerUnavailable) {
                text.append(getString(R.string.activity_locationmanager_nolocationmanager));
            }
        }

        // Display the address.
        if (street == null || street.length() == 0) {
            street = getString(R.string.activity_locationmanager_nolocationfound);
        }
        text.append(street);

        // Display the coordinates.
        if (latitude != 0 && longitude != 0) {
            text.append(NumericTools.round(latitude, 5) + " / " + NumericTools.round(longitude, 5));
        }

        // Display GPS fix time, if applicable.
        if (locationSource == LocationSource.GPS) {
            Date fixAt = config.getGpsLastModified();
            if (fixAt != null) {
                text.append(timeFormat.format(fixAt));
            }
        }

        return text.toString();
    }

    //
    //  - SUPERCLASS METHODS.
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these come first.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.activity_locationmanager);

        scroller = (HorizontalScrollView) findViewById(R.id.activity_locationmanager_scroller);
        tabHost = (TabHost) findViewById(R.id.activity_locationmanager_tab);
        // setup() must run before tabs are added to a TabHost that is found by id.
        tabHost.setup();

        TabHost.TabSpec gpsTab = tabHost.newTabSpec("tab_gps");
        gpsTab.setIndicator(getResources().getString(R.string.activity_locationmanager_gps_tabtitle));
        gpsTab.setContent(R.id.activity_locationmanager_gps_tab);
        tabHost.addTab(gpsTab);

        TabHost.TabSpec manualTab = tabHost.newTabSpec("tab_manual");
        manualTab.setIndicator(getResources().getString(R.string.activity_locationmanager_manual_tabtitle));
        manualTab.setContent(R.id.activity_locationmanager_manual_tab);
        tabHost.addTab(manualTab);

        tabHost.setOnTabChangedListener(this);

        LookooApplication app = (LookooApplication) getApplication();
        locationHelper = new AddressLookup(getApplicationContext(), app.getLocale(), app.getLogger());

        DeviceInfo config = app.getDeviceConfig();
        // Manual opens tab 1, while Gps and any other mode open tab 0. The show method is also
        // called directly, because the first tab is already current after addTab and selecting it
        // again raises no change callback.
        switch (config.getLocationDetectMode()) {
            case Manual:
                tabHost.setCurrentTab(1);
                scrollToTab(1);
                showManualTab();
                break;
            case Gps:
            default:
                tabHost.setCurrentTab(0);
                scrollToTab(0);
                showGpsTab();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the timer stops the refresh task from posting updates to the views of a
        // destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    //
    //  - ON-TAB-CHANGE-LISTENER IMPLEMENTATION.
    //

    @Override
    public void onTabChanged(String tabName) {
        int tabIndex = tabHost.getCurrentTab();
        LookooApplication app = (LookooApplication) getApplication();
        DeviceInfo config = app.getDeviceConfig();

        // Remember the changed setting.
        if (tabIndex == 0) {
            // The mode is saved only when it differs from the stored one. It uses
            // unnamed.LocationSource, not this class's own enum, which only tracks the visible
            // tab.
            if (config.getLocationDetectMode() != unnamed.LocationSource.Gps) {
                config.setLocationDetectMode(unnamed.LocationSource.Gps);
                app.saveConfigNode(config);
            }
            showGpsTab();
        }
        if (tabIndex == 1) {
            if (config.getLocationDetectMode() != unnamed.LocationSource.Manual) {
                config.setLocationDetectMode(unnamed.LocationSource.Manual);
                app.saveConfigNode(config);
            }
            showManualTab();
        }
        // Centring runs after either tab is rebuilt.
        scrollToTab(tabIndex);
    }


    //
    // - LOCAL INNER CLASSES.
    //

    /**
     * Does the geocoding according to user input.
     */
    class GeocodeTask extends AsyncTask {

        private final String query;
        private final TextView resultView;

        public GeocodeTask(String query, TextView resultView) {
            this.query = query;
            this.resultView = resultView;
        }

        /**
         * The urls argument is not read. Only the first address with both coordinates is used: if
         * a locality is found for it, its position, time and name are saved and pushed. In either
         * case the current location text is returned. With no such address, or after any error,
         * the result is null.
         */
        protected String geocode(URL... urls) {
            LookooApplication app= (LookooApplication) getApplication();
            DeviceInfo config= app.getDeviceConfig();

            try {
                List<Address> wayPoints = locationHelper.searchAddresses(query, app.getLocale());
                if (wayPoints == null) {
                    return(null);
                }

                // Use the first address that has coordinates.
                for (Address address : wayPoints) {
                    if (!address.hasLatitude() || !address.hasLongitude()) continue;

                    String street = locationHelper.getLocality(address.getLatitude(), address.getLongitude());
                    if (street != null) {
                        // Store the found location in the device configuration.
                        config.setLocationLatitude(address.getLatitude());
                        config.setLocationLongitude(address.getLongitude());
                        config.setLocationLastModified(new Date(System.currentTimeMillis()));
                        config.setLocationDescription(street);
                        app.saveConfigNode(config);
                        app.pushDeviceConfig();
                    }
                    return(buildLocationText());
                }
            }catch (IOException ex) {
                // Toasts must be shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivityLocationManager.this, "Fehlerhafte Verbindung zu Google.", Toast.LENGTH_LONG).show();
                    }
                });
                // Later texts for the manual tab then start with the no-location-manager line.
                managerUnavailable = true;
            } catch (Exception ex) {
                // Other failures are only logged; the caller then shows the not-found text.
                app.getLogger().printError("Error while getting location by name '"+query+"': " + ex);
                ex.printStackTrace();
            }
            return(null);
        }

        /**
         * Reached through onPostExecute on the UI thread; null means no usable address was found
         * or the lookup failed.
         */
        protected void showResult(String location) {
            if(location == null) {
                resultView.setText(R.string.activity_locationmanager_nolocationfound);
                return;
            }

            resultView.setText(location);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The raw AsyncTask hands over an Object array, cast here to URL[];
            // ManualInputListener always passes an empty one.
            return geocode((URL[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }
    }

    class ManualInputListener implements View.OnClickListener, TextView.OnEditorActionListener {
        private final EditText input;
        private final TextView resultView;

        public ManualInputListener(EditText input, TextView resultView) {
            this.input = input;
            this.resultView = resultView;
        }

        /**
         * Input that is blank after trimming starts nothing. The keyboard is hidden first, and
         * each search gets a new GeocodeTask because an AsyncTask can be executed only once.
         */
        private void search() {
            String query= input.getText().toString().trim();
            if("".equals(query)) return;

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

            new GeocodeTask(query, resultView).execute(new URL[0]);
        }

        @Override
        public void onClick(View view) {
            search();
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Only the search action is consumed; returning false leaves other editor actions to
            // default handling.
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        }
    }

    /**
     * Runs on the timer's own thread, so it only computes the stale flag there and posts every
     * view change to the UI thread.
     */
    class LocationRefreshTask extends TimerTask {

        private final TextView statusView;

        private LocationRefreshTask(TextView statusView) {
            this.statusView = statusView;
        }

        @Override
        public void run() {
            LookooApplication app = (LookooApplication) getApplication();

            DeviceInfo config = app.getDeviceConfig();
            Date fixAt = config.getGpsLastModified();

            // With no fix time the timestamp is 0, so the age equals the current epoch time and
            // the fix always counts as stale.
            long timestamp = (fixAt == null) ? 0 : fixAt.getTime();

            // Handle stale fixes.
            if (System.currentTimeMillis() - timestamp > 150 * 1000) {
                // Example: a fix taken 200 s ago is 200,000 ms old, over the 150,000 ms limit, so
                // gpsStale becomes true and the next text starts with the no-GPS line.
                gpsStale = true;
            } else {
                gpsStale = false;
            }

            // Update the GUI within the UI thread.
            runOnUiThread(new Runnable() {

                public void run() {
                    // Display the new location.
                    String text = buildLocationText();
                    if (text.length() <= 0) {
                        statusView.setText(R.string.activity_locationmanager_gps_waiting);
                    } else {
                        statusView.setText(text);
                    }

                    // Fade in the label.
                    Animation fadeIn = new AlphaAnimation(0, 1);
                    // The label fades in from transparent over 1500 ms after a 500 ms delay, so
                    // each fade ends two seconds into the five-second period.
                    fadeIn.setStartOffset(500);
                    fadeIn.setDuration(1500);

                    statusView.setVisibility(View.VISIBLE);
                    // Clearing the running animation first lets the fade restart on every refresh.
                    statusView.clearAnimation();
                    statusView.startAnimation(fadeIn);
                }
            });
        }
    }

    /**
     * Opens the location source settings and closes this activity.
     */
    class GpsSettingsListener implements View.OnClickListener {

        private GpsSettingsListener() {
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
            finish();
        }
    }

    /**
     * Distinguishes between different sources for the location.
     */
    enum LocationSource {
        /**
         * Only records which tab is showing, for buildLocationText; the saved detect mode uses a
         * separate type.
         */
        GPS,
        MANUAL
    }
}
