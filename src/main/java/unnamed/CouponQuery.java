package unnamed;

/**
 * Coupon query payload whose text is the inherited queryText.
 */
public class CouponQuery extends QueryBase implements ImageSource {
	public CouponQuery() {
		super();
		type = Type.Undefined;
		// Both prices default to 0.0. Nothing checks that min does not exceed max.
		minPrice = 0.0;
		maxPrice = 0.0;
	}
	
	@Override
	public String getText() {
		return getQueryText();
	}
	
	public void setMinPrice(double value) {
		minPrice = value;
	}
	
	/**
	 * Named apart from getType, which already returns MessageType for Payload.
	 */
	public void setType3(Type value) {
		type = value;
	}
	
	@Override
	public MessageType getType() {
		return MessageType.QueryCoupon;
	}
	
	public void setMaxPrice(double value) {
		maxPrice = value;
	}
	
	public Type getType3() {
		return type;
	}
	
	public double getMinPrice() {
		return minPrice;
	}
	
	public double getMaxPrice() {
		return maxPrice;
	}
	
	private Type type;
	private double minPrice;
	private double maxPrice;
	
	public static enum Type {
		Undefined(0, "Undefined");
		
		private Type(int value, String label) {
			code = value;
			this.label = label;
		}
		
		/**
		 * Only Undefined exists, so every label maps to it.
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
	// The location travels in the two price fields.
	public double getLocationLatitude() {
		return minPrice;
	}
	public void setLocationLatitude(double value) {
		minPrice = value;
	}
	public double getLocationLongitude() {
		return maxPrice;
	}
	public void setLocationLongitude(double value) {
		maxPrice = value;
	}
}
