/*
 * Turns coordinates or free text into Android Address lists. It asks the platform Geocoder first
 * and, when that is absent or throws, an HTTP geocoding JSON service whose reply
 * GeocodeResultParser converts. The Geocoder is created on first use and kept in a field that both
 * lookup methods share. getLocality chains reverseGeocode into nearestAddress, which picks the
 * closest entry that has coordinates and a locality. Progress and errors go to the logger's
 * callbacks, and a failed fallback reaches the caller as an IOException.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressLookup {
	
	private final Context context;
	/**
	 * Stays null until the first lookup on a device where Geocoder.isPresent() is true, and is
	 * then reused by both lookup methods.
	 */
	private Geocoder geocoder = null;
	private final Locale locale;
	private final XmlEventHandler logger;
	
	/**
	 * Scans the list once and keeps the entry with the smallest haversine distance, skipping
	 * entries that lack latitude, longitude or locality. A null list, an empty list or one made
	 * only of such entries yields null. Because the comparison is strict, a tie keeps the earlier
	 * entry; distances of 3 km then 1 km select the second.
	 */
	public static Address nearestAddress(double lat, double lng, List<Address> addresses) {
		Address best = null;
		// The -1 is never compared, because best == null marks the first candidate.
		double bestLength = -1;
		if (addresses == null) {
			return null;
		}
		for (Address progressAddress : addresses) {
			if (!progressAddress.hasLatitude() || !progressAddress.hasLongitude()) {
				continue;
			}
			if (progressAddress.getLocality() == null) {
				continue;
			}
			double length = GeoUtil.haversineKm(lat, lng, progressAddress.getLatitude(), progressAddress.getLongitude());
			if (best == null || length < bestLength) {
				best = progressAddress;
				bestLength = length;
			}
		}
		return best;
	}
	
	/**
	 * Fetches the body, parses it as one JSON object and lets GeocodeResultParser append to a
	 * fresh list. A JSON failure is rethrown as IOException so callers handle one exception type,
	 * and network errors are printed and rethrown unchanged.
	 */
	public static List<Address> fetchAddresses(String url, Locale locale) throws IOException {
		HttpClient client = new HttpClient();
		URL target;
		String content;
		try {
			target = new URL(url);
			content = client.fetchString(target);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		List<Address> addresses = new ArrayList<Address>();
		JSONObject geoJson;
		try {
			geoJson = new JSONObject(content);
			(new GeocodeResultParser(geoJson, locale)).parse(addresses);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return addresses;
	}
	
	public AddressLookup(Context ctx, Locale locale, XmlEventHandler logger) {
		super();
		this.context = ctx;
		this.locale = locale;
		this.logger = logger;
	}
	
	/**
	 * Returns null when no returned address has coordinates and a locality.
	 */
	public String getLocality(double lat, double lng) throws IOException {
		Address address = nearestAddress(lat, lng, reverseGeocode(lat, lng));
		return address == null ? null : address.getLocality();
	}
	
	/**
	 * Asks the Geocoder for up to five matches. If it is missing or throws, the HTTP service gets
	 * the text URL-encoded as UTF-8 with the language of the locale argument. This parameter
	 * shadows the field, so whichever lookup method first creates the Geocoder decides its locale.
	 */
	public List<Address> searchAddresses(String text, Locale locale) throws IOException {
		String geocoderError = null;
		try {
			if (geocoder == null && Geocoder.isPresent()) {
				logger.onText("Init geocoder.");
				geocoder = new Geocoder(context, locale);
			}
			if (geocoder != null) {
				logger.onText("Asking geocoder.");
				// A Geocoder result, even an empty one, is returned without trying the fallback.
				return geocoder.getFromLocationName(text, 5);
			}
			geocoderError = "Geocoder not present.";
			logger.onDoctype(geocoderError);
		} catch (Exception e) {
			geocoderError = "Error while getting addresses at search " + text + " via geocoder: " + e;
			logger.onEntity(geocoderError);
		}
		try {
			logger.onText("Asking google api.");
			List<Address> addr = fetchAddresses("http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(String.valueOf(text), "UTF-8") + "&language=" + locale.getLanguage() + "&sensor=true", locale);
			// The success message is logged only when the fallback followed a Geocoder problem.
			if (geocoderError != null) {
				logger.onComment("Successful getting addresses at search " + text + " via google api: " + (addr == null ? "0" : addr.size()) + " entries.");
			}
			return addr;
		} catch (Exception e) {
			geocoderError = "Error while getting addresses at search " + text + " via google api: " + e;
			logger.onEntity(geocoderError);
			// Any fallback failure, including the IOException from fetchAddresses, is wrapped in a
			// new IOException that carries only the message text.
			throw new IOException(geocoderError);
		}
	}
	
	/**
	 * Uses the same two-stage strategy as searchAddresses, with up to ten results and the field
	 * locale.
	 */
	public List<Address> reverseGeocode(double lat, double lng) throws IOException {
		String geocoderError = null;
		try {
			if (geocoder == null && Geocoder.isPresent()) {
				logger.onText("Init geocoder.");
				geocoder = new Geocoder(context, locale);
			}
			if (geocoder != null) {
				logger.onText("Asking geocoder.");
				return geocoder.getFromLocation(lat, lng, 10);
			}
			geocoderError = "Geocoder not present.";
			logger.onDoctype(geocoderError);
		} catch (Exception e) {
			geocoderError = "Error while getting addresses at location " + lat + "/" + lng + " via geocoder: " + e;
			logger.onEntity(geocoderError);
		}
		try {
			logger.onText("Asking google api.");
			// Coordinates are joined with Double.toString, so 52.5 and 13.4 give latlng=52.5,13.4.
			List<Address> addr = fetchAddresses("http://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&language=" + locale.getLanguage() + "&sensor=true", locale);
			if (geocoderError != null) {
				logger.onComment("Successful getting addresses at location " + lat + "/" + lng + " via google api: " + (addr == null ? "0" : addr.size()) + " entries.");
			}
			return addr;
		} catch (Exception e) {
			geocoderError = "Error while getting addresses at location " + lat + "/" + lng + " via google api: " + e;
			logger.onEntity(geocoderError);
			throw new IOException(geocoderError);
		}
	}
}
