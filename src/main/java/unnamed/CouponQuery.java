/*
 * Holds a coupon search query, reported as MessageType.QueryCoupon, that adds only a Type variant
 * and a coordinate pair to the QueryBase header; getText yields the inherited query id.
 */
package unnamed;

public class CouponQuery extends QueryBase implements ImageSource {
	public CouponQuery() {
		super();
		type = Type.Undefined;
		// Both coordinates default to 0.0.
		latitude = 0.0;
		longitude = 0.0;
	}
	
	@Override
	public String getText() {
		return getQueryText();
	}
	
	public void setLatitude(double value) {
		latitude = value;
	}
	
	/**
	 * null is stored as given; getVariant and setVariant read and write this same field directly.
	 */
	public void setType3(Type value) {
		type = value;
	}
	
	@Override
	public MessageType getType() {
		return MessageType.QueryCoupon;
	}
	
	public void setLongitude(double value) {
		longitude = value;
	}
	
	public Type getType3() {
		return type;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	private Type type;
	private double latitude;
	private double longitude;
	
	public static enum Type {
		Undefined(0, "Undefined");
		
		private Type(int value, String label) {
			code = value;
			this.label = label;
		}
		
		/**
		 * A null label, or one that does not exactly and case-sensitively match, gives Undefined,
		 * the only constant.
		 */
		public static Type fromLabel(String label) {
			Type type = Type.Undefined;
			if (label == null) return type;
			for (Type t : Type.values()) {
				if (label.equals(t.label)) {
					type = t;
					break;
				}
			}
			return type;
		}
		
		public String getLabel() {
			return label;
		}
		
		@Override
		public String toString() {
			return label;
		}
		
		private final int code;
		private final String label;
	}
	
	public Type getVariant() {
		return type;
	}
	public void setVariant(Type value) {
		type = value;
	}
	/**
	 * The location accessors are second names for latitude and longitude.
	 */
	public double getLocationLatitude() {
		return latitude;
	}
	public void setLocationLatitude(double value) {
		latitude = value;
	}
	public double getLocationLongitude() {
		return longitude;
	}
	public void setLocationLongitude(double value) {
		longitude = value;
	}
}
