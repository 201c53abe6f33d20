package unnamed;

/**
 * An utility class for geo-spatial information.
 * 
 */ 
public class GeoUtil {

	/**
	 * Return the distance between two point coordinates in km, using the
	 * haversine formula.
	 * 
	 * @param latitude1 latitude of the first point, in degrees
	 * @param longitude1 longitude of the first point, in degrees
	 * @param latitude2 latitude of the second point, in degrees
	 * @param longitude2 longitude of the second point, in degrees
	 * @return the distance in km
	 */
	public static double haversineKm(double latitude1, double longitude1,
			double latitude2, double longitude2) {
		double dlat = Math.toRadians(latitude2 - latitude1); // delta lat
		double dlong = Math.toRadians(longitude2 - longitude1); // delta long
		double a = Math.sin(dlat / 2) * Math.sin(dlat / 2)
				+ Math.cos(Math.toRadians(latitude1))
				* Math.cos(Math.toRadians(latitude2)) * Math.sin(dlong / 2)
				* Math.sin(dlong / 2);
		// The atan2 form keeps the result stable when a is at or very near 0 or 1.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// 6371 is taken as the Earth radius in km, so the result assumes a sphere. A difference of
		// one degree of latitude gives about 111.2 km.
		return 6371 * c;
	}

}
