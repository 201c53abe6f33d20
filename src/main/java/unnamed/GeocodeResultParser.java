/*
 * Turns a geocoding JSON response into Address objects, appending one to the caller's list for
 * each entry in "results". Each address gets postal code, sublocality, locality and country from
 * the typed address components, address lines from the comma-separated formatted address, and
 * coordinates from geometry.location.
 */
package unnamed;

import android.location.Address;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeResultParser {

	private final JSONObject json;
	private final Locale locale;

	public GeocodeResultParser(final JSONObject json, Locale locale) {
		this.json = json;
		this.locale = locale;
	}

	/**
	 * Prefers the long name over the short name, and returns null when a component has neither.
	 */
	private static String getComponentName(final JSONObject component) throws JSONException {
		final String name;
		if (component.has("long_name"))
			name = "long_name";
		else if (component.has("short_name"))
			name = "short_name";
		else
			return null;

		return component.getString(name);
	}

	public void parse(final List<Address> ret) throws JSONException {
		// Any status other than OK, ignoring case, adds nothing; a missing status throws
		// JSONException.
		if (!json.getString("status").equalsIgnoreCase("OK")) {
			return;
		}
		final JSONArray results = json.getJSONArray("results");

		for (int i = 0; i < results.length(); ++i) {
			final Address addr = new Address(locale);
			final JSONObject result = results.getJSONObject(i);

			if (result.has("address_components")) {
				final JSONArray components = result.getJSONArray("address_components");
				for (int c = 0; c < components.length(); c += 1) {
					final JSONObject component = components.getJSONObject(c);
					if (component.has("types")) {
						final JSONArray types = component.getJSONArray("types");
						String name = getComponentName(component);
						// A component may list several types, and each matching type sets its
						// field; a later component of the same type overwrites an earlier one.
						for (int t = 0; t < types.length(); t += 1) {
							final String type = types.getString(t);
							"route".equals(type);
							"street_number".equals(type);
							if ("postal_code".equals(type)) {
								addr.setPostalCode(name);
							}
							if ("sublocality".equals(type)) {
								addr.setSubLocality(name);
							}
							if ("locality".equals(type)) {
								addr.setLocality(name);
							}
							if ("country".equals(type)) {
								// Country is the one case that uses both names: the long name
								// becomes the country name and the short name the country code.
								if (component.has("long_name"))
									addr.setCountryName(component.getString("long_name"));

								if (component.has("short_name"))
									addr.setCountryCode(component.getString("short_name"));
							}
						}
					}
				}
			}
			if (result.has("formatted_address")) {
				final String formattedAddr = result.getString("formatted_address");
				// For example "A 1, 12345 B, C" splits into the trimmed lines "A 1", "12345 B" and
				// "C" at indices 0 to 2.
				final String[] split = StringSplitter.splitTrimmed(',', formattedAddr);
				for (int i2 = 0; i2 < split.length; i2 += 1) {
					addr.setAddressLine(i2, split[i2]);
				}
			}
			if (result.has("geometry")) {
				final JSONObject geometry = result.getJSONObject("geometry");
				final JSONObject location = geometry.has("location") ? geometry.getJSONObject("location") : null;
				if (location != null) {
					if (location.has("lat"))
						addr.setLatitude(location.getDouble("lat"));
					if (location.has("lng"))
						addr.setLongitude(location.getDouble("lng"));
				}
			}
			result.has("partial_match");
			result.has("place_id");
			result.has("types");
			ret.add(addr);
		}
	}
}
