// Stand-in for the Lookoo app's servers (stubs/, for tests and local runs only; not part of the app).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the geocode JSON API the app calls at http://maps.googleapis.com/maps/api/geocode/json
 * (test and local use only), over the place table stubs/data/places.txt. ?address= answers the
 * places that hold every word of the query; ?latlng=lat,lng the places within 30 km, nearest first.
 * The answer is {"status":"OK"|"ZERO_RESULTS"|"INVALID_REQUEST","results":[...]} with
 * address_components, formatted_address and geometry/location, as the app's parser reads them.
 */
final class GeocodeServer implements HttpHandler {
	private static final String[] TYPES = { "postal_code", "sublocality", "locality", "country" };
	private final List<String[]> places = new ArrayList<>();

	GeocodeServer(File data) throws IOException {
		File f = new File(data, "places.txt");
		if (f.isFile())
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty() && !line.startsWith("#"))
					places.add(line.split("\\s*\\|\\s*"));
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		if (!x.getRequestURI().getPath().equals("/maps/api/geocode/json")) {
			Stubs.send(x, 404, new byte[0], "text/plain");
			return;
		}
		Map<String, String> q = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery();
		for (String p : (raw == null ? "" : raw).split("&"))
			if (p.contains("="))
				q.put(p.substring(0, p.indexOf('=')), URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8"));
		List<String[]> found = new ArrayList<>();
		String status = "OK";
		if (q.get("address") != null && !q.get("address").trim().isEmpty()) {
			String[] words = q.get("address").toLowerCase(Locale.GERMAN).split("[\\s,]+");
			for (String[] p : places) {
				String all = String.join(" ", p).toLowerCase(Locale.GERMAN);
				boolean hit = true;
				for (String w : words)
					hit &= all.contains(w);
				if (hit)
					found.add(p);
			}
		} else if (q.get("latlng") != null && q.get("latlng").matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*")) {
			String[] ll = q.get("latlng").split(",");
			double[] at = { Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()) };
			for (String[] p : places)
				if (World.km(at, at(p)) <= 30)
					found.add(p);
			found.sort((a, b) -> Double.compare(World.km(at, at(a)), World.km(at, at(b))));
		} else
			status = "INVALID_REQUEST";
		if (found.isEmpty() && status.equals("OK"))
			status = "ZERO_RESULTS";
		StringBuilder sb = new StringBuilder("{\"status\":\"").append(status).append("\",\"results\":[");
		for (String[] p : found) {
			sb.append(p == found.get(0) ? "" : ",").append("{\"address_components\":[");
			for (int i = 0; i < TYPES.length; i++)
				if (!p[i + 1].isEmpty())
					sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"long_name\":").append(quote(p[i + 1]))
							.append(i == 3 ? ",\"short_name\":" + quote(p[5]) : "").append(",\"types\":[\"").append(TYPES[i]).append("\"]}");
			sb.append("],\"formatted_address\":").append(quote(p[0])).append(",\"geometry\":{\"location\":{\"lat\":").append(p[6]).append(",\"lng\":")
					.append(p[7]).append("}}}");
		}
		Stubs.send(x, 200, sb.append("]}").toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	private static double[] at(String[] p) {
		return new double[] { Double.parseDouble(p[6]), Double.parseDouble(p[7]) };
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
