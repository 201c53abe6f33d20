/*
 * Writes each new GPS fix into the device configuration, moves five distance anchors, and, only
 * when something changed, copies the position and the looked-up city to the users listed in the
 * dominion configuration. onLocationChanged resets the shared city and changed fields and runs
 * updateDeviceLocation, which may set both. It then runs updateUserLocations, which reads both.
 * onDeviceConfigSaved is a separate path for users on the manual source: it copies the device's
 * stored location to them and uses the same changed flag to decide on saving.
 */
package unnamed;

import android.location.Location;

import com.renrolio.android.Lookoo.LookooApplication;

import java.io.IOException;
import java.util.Date;

/**
 * Distributes a changed location to the device configuration and to the users of the
 * dominion list.
 */
public class LocationUpdater {

  /**
   * Source of the logger, the configurations, the locale and saving; it also receives every
   * markLocationFix call.
   */
  private final LookooApplication app;
  private final Logger logger;
  /**
   * City from the lookup in the current updateDeviceLocation run; null until a lookup succeeds,
   * and handed to GPS users as their location description.
   */
  private String city = null;
  //Set when the location has changed and the configurations must be saved.
  private boolean changed = false;

  /**
   * Creates the updater for the application.
   *
   * @param app Application context.
   */
  public LocationUpdater(LookooApplication app) {
    this.app = app;
    this.logger = app.getLogger();
  }

  //City of the latitude and longitude.
  private String lookupCity(double latitude, double longitude) {

    // A new AddressLookup is built for each call with the app's context and locale. An IOException
    // is logged and turned into null, so callers get null instead of an exception.
    try {
      logger.printDebug("Requesting city for location " + latitude + "x" + longitude + ".");
      AddressLookup lookup = new AddressLookup(app.getApplicationContext(), app.getLocale(), logger);
      String city = lookup.getLocality(latitude, longitude);
      logger.printVerbose("Requested city for location " + latitude + "x" + longitude + " is: " + city);
      return city;
    } catch (IOException error) {
      logger.recordError("Unable to get city for location: " + error);
      return null;
    }
  }

  //Updates the device configuration with the new location and saves it when changed.
  private void updateDeviceLocation(Location location) {

    // Without a device configuration there is nothing to compare, and changed keeps the value the
    // caller gave it.
    DeviceInfo device = app.getDeviceConfig();
    if (device == null) {
      return;
    }
    //A device config without location is always changed.
    changed |= device.getGpsLatitude() == 0;
    changed |= device.getGpsLongitude() == 0;
    // The zero checks above must run before these setters, since the setters overwrite the old
    // values they test.
    device.setGpsLatitude(location.getLatitude());
    device.setGpsLongitude(location.getLongitude());
    device.setGpsLastModified(new Date(location.getTime()));
    // Only in GPS mode does the fix become the effective location; in other modes only the GPS
    // fields move and the effective location stays as stored.
    if (device.getLocationDetectMode() == LocationSource.Gps) {
      device.setLocationLatitude(device.getGpsLatitude());
      device.setLocationLongitude(device.getGpsLongitude());
    }
    //Check accuracy, update fix and set count.
    changed |= updateDistanceThresholds(device);
    // The city is looked up only when something changed, so an unchanged fix costs no address
    // request. A failed lookup stores null as the description.
    if (device.getLocationDetectMode() == LocationSource.Gps) {
      device.setLocationLastModified(new Date(location.getTime()));
      //Remember the city for the users updated later.
      if (changed) {
        city = lookupCity(location.getLatitude(), location.getLongitude());
        device.setLocationDescription(city);
      }
    }
    // One save covers all edits above, including any anchors moved by updateDistanceThresholds.
    if (changed) {
      logger.printDebug("Save new location in device config " + location);
      app.saveConfigNode(device);
    }
  }

  //Compares the updated position of the device with a stored position.
  private boolean updateDistanceThresholds(DeviceInfo device) {

    // Each block keeps its own anchor. When the effective location lies farther than the threshold
    // from that anchor, the anchor moves to the current location, its leave-area counter grows by
    // one and markLocationFix gets the threshold. Calls run in ascending order. Example: a
    // location 3 km from the 1 km anchor and 3 km from the 5 km anchor moves only the 1 km anchor,
    // and the method returns true.
    boolean changed = false;
    /*
     * Distances between the device location and the stored locations are compared with
     * thresholds of 1, 5, 10, 20 and 50 km.
     */
    double latitude = device.getLocationLatitude();
    double longitude = device.getLocationLongitude();
    // An effective location of exactly 0/0 counts as absent: 999 is passed to markLocationFix and
    // no anchor or counter is touched.
    if (latitude == 0 && longitude == 0) {
      app.markLocationFix(999);
      return false;
    }
    //1 km
    double strikes;
    double speedLat = device.getLocationLatitudeStep1km();
    double speedLng = device.getLocationLongitudeStep1km();
    // An anchor at 0/0 counts as unset. The value 99999 exceeds every threshold, so a first call
    // with a real location sets all five anchors and returns true.
    if (speedLat != 0 || speedLng != 0) {
      strikes = GeoUtil.haversineKm(latitude, longitude, speedLat, speedLng);
    } else {
      strikes = 99999;
    }
    logger.printDebug("Distance (1km) between " + latitude + "/" + longitude + " and " + speedLat + "/" + speedLng + " is " + strikes + "km.");
    if (strikes > 1) {
      device.setLocationLatitudeStep1km(latitude);
      device.setLocationLongitudeStep1km(longitude);
      device.setLocationLeaveAreaStep1km(device.getLocationLeaveAreaStep1km() + 1);
      app.markLocationFix(1);
      changed = true;
    }
    //5 km
    double temperatureLat = device.getLocationLatitudeStep5km();
    double temperatureLng = device.getLocationLongitudeStep5km();
    if (temperatureLat != 0 || temperatureLng != 0) {
      strikes = GeoUtil.haversineKm(latitude, longitude, temperatureLat, temperatureLng);
    } else {
      strikes = 99999;
    }
    logger.printDebug("Distance (5km) between " + latitude + "/" + longitude + " and " + temperatureLat + "/" + temperatureLng + " is " + strikes + "km.");
    if (strikes > 5) {
      device.setLocationLatitudeStep5km(latitude);
      device.setLocationLongitudeStep5km(longitude);
      device.setLocationLeaveAreaStep5km(device.getLocationLeaveAreaStep5km() + 1);
      app.markLocationFix(5);
      changed = true;
    }
    //10 km
    double voltageLat = device.getLocationLatitudeStep10km();
    double voltageLng = device.getLocationLongitudeStep10km();
    if (voltageLat != 0 || voltageLng != 0) {
      strikes = GeoUtil.haversineKm(latitude, longitude, voltageLat, voltageLng);
    } else {
      strikes = 99999;
    }
    logger.printDebug("Distance (10km) between " + latitude + "/" + longitude + " and " + voltageLat + "/" + voltageLng + " is " + strikes + "km.");
    if (strikes > 10) {
      device.setLocationLatitudeStep10km(latitude);
      device.setLocationLongitudeStep10km(longitude);
      device.setLocationLeaveAreaStep10km(device.getLocationLeaveAreaStep10km() + 1);
      app.markLocationFix(10);
      changed = true;
    }
    //20 km
    double powerLat = device.getLocationLatitudeStep20km();
    double powerLng = device.getLocationLongitudeStep20km();
    if (powerLat != 0 || powerLng != 0) {
      strikes = GeoUtil.haversineKm(latitude, longitude, powerLat, powerLng);
    } else {
      strikes = 99999;
    }
    logger.printDebug("Distance (20km) between " + latitude + "/" + longitude + " and " + powerLat + "/" + powerLng + " is " + strikes + "km.");
    if (strikes > 20) {
      device.setLocationLatitudeStep20km(latitude);
      device.setLocationLongitudeStep20km(longitude);
      device.setLocationLeaveAreaStep20km(device.getLocationLeaveAreaStep20km() + 1);
      app.markLocationFix(20);
      changed = true;
    }
    //50 km
    double distanceLat = device.getLocationLatitudeStep50km();
    double distanceLng = device.getLocationLongitudeStep50km();
    if (distanceLat != 0 || distanceLng != 0) {
      strikes = GeoUtil.haversineKm(latitude, longitude, distanceLat, distanceLng);
    } else {
      strikes = 99999;
    }
    logger.printDebug("Distance (50km) between " + latitude + "/" + longitude + " and " + distanceLat + "/" + distanceLng + " is " + strikes + "km.");
    if (strikes > 50) {
      device.setLocationLatitudeStep50km(latitude);
      device.setLocationLongitudeStep50km(longitude);
      device.setLocationLeaveAreaStep50km(device.getLocationLeaveAreaStep50km() + 1);
      app.markLocationFix(50);
      changed = true;
    }
    // True if any anchor moved; both callers OR this into the shared changed flag.
    return changed;
  }

  //Copies the GPS location to the dominion users using GPS and saves the users when changed.
  private void updateUserLocations(Location location) {

    // Without a dominion or a user list there are no users to update.
    DominionItem dominion = app.getDominionConfig();
    if (dominion == null || dominion.getUserConfigIds() == null) {
      return;
    }
    DeviceInfo device = app.getDeviceConfig();
    // Without a device configuration the fallback to the device mode cannot be Gps, so only users
    // set to Gps themselves get the fix.
    LocationSource deviceMembership = (device == null ? LocationSource.Undefined : device.getLocationDetectMode());
    for (String summary : dominion.getUserConfigIds()) {
      // Ids whose node cannot be loaded are skipped.
      UserConfig user = (UserConfig) app.getNode(summary, MessageType.UserConfig);
      if (user == null) {
        continue;
      }
      LocationSource membership = user.getLocationDetectMode();
      // A user on Undefined follows the device mode. For example, a user on Undefined with the
      // device on Gps gets the fix, while a user on Manual never does.
      if (membership == LocationSource.Gps ||
              (membership == LocationSource.Undefined && deviceMembership == LocationSource.Gps)) {
        user.setLatitude(location.getLatitude());
        user.setLongitude(location.getLongitude());
        user.setLocationLastModified(new Date(location.getTime()));
        user.setLocationDescription(city);
      }
      // This method runs only from onLocationChanged after changed became true, so each loaded
      // user is saved here, whether or not its mode matched.
      if (changed) {
        logger.printDebug("Save new location in user config " + user.getLatitude() + "x" + user.getLongitude() + " " + user.getLocationDescription());
        app.saveConfigNode(user);
      }
    }
  }

  /**
   * A new GPS location has been found.
   * @param location New GPS location.
   */
  public void onLocationChanged(Location location) {

    // Both fields are reset for each fix, so a city or change flag from an earlier fix never
    // reaches these users.
    city = null;
    changed = false;
    updateDeviceLocation(location);
    // Users are touched only when the device update found a change.
    if (changed) {
      updateUserLocations(location);
    }
  }

  /**
   * Copies the location of the given device configuration to the dominion users using the
   * manual location and saves the users when changed.
   * @param device Device configuration.
   */
  public void onDeviceConfigSaved(DeviceInfo device) {

    // When there is no dominion or user list, nothing happens, not even the anchor check.
    DominionItem dominion = app.getDominionConfig();
    if (dominion == null || dominion.getUserConfigIds() == null) {
      return;
    }
    // The anchor check uses the saved device's effective location. Its result is ORed into the
    // shared changed flag, which keeps any true value left by earlier calls.
    changed |= updateDistanceThresholds(device);
    LocationSource deviceMembership = (device == null ? LocationSource.Undefined : device.getLocationDetectMode());
    for (String summary : dominion.getUserConfigIds()) {
      UserConfig user = (UserConfig) app.getNode(summary, MessageType.UserConfig);
      if (user == null) {
        continue;
      }
      LocationSource membership = user.getLocationDetectMode();
      // Same rule as the GPS path, on Manual: these users take the device's stored location, time
      // and description.
      if (membership == LocationSource.Manual ||
              (membership == LocationSource.Undefined && deviceMembership == LocationSource.Manual)) {
        user.setLatitude(device.getLocationLatitude());
        user.setLongitude(device.getLocationLongitude());
        user.setLocationLastModified(device.getLocationLastModified());
        user.setLocationDescription(device.getLocationDescription());
      }
      // Users are saved whenever changed is set, whether or not their mode matched.
      if (changed) {
        logger.printDebug("Save new location in user config " + user.getLatitude() + "x" + user.getLongitude() + " " + user.getLocationDescription());
        app.saveConfigNode(user);
      }
    }
  }
}
