package unnamed;

import java.util.Date;

public class ViewTrace extends EntryList implements Payload {

	public enum TraceMode {
		Undefined("undefined"),
		NodesShown("nodesshown"),
		NodesExpanded("nodesexpanded");

		private final String value;

		TraceMode(String value) {
			this.value = value;
		}

		/**
		 * Returns null, not Undefined, for a null or unrecognized value, so callers must handle
		 * null themselves.
		 */
		public static TraceMode fromValue(String value) {
			if (value == null) {
				return null;
			}
			for (TraceMode obj : TraceMode.values()) {
				if (value.equals(obj.getValue())) {
					return obj;
				}
			}
			return null;
		}

		public String getValue() {
			return value;
		}
	}

	private String traceId = null;
	private TraceMode mode = TraceMode.Undefined;
	private Date date = null;

	public ViewTrace() {
	}

	public ViewTrace(TraceMode mode) {
		this.mode = mode;
	}

	@Override
	public String getText() {
		return traceId;
	}

	public void setMode(TraceMode mode) {
		this.mode = mode;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public MessageType getType() {
		return MessageType.ViewTrace;
	}

	/**
	 * Throws NullPointerException if the argument or its items is null. Appends only items not
	 * already present and keeps their order. Only this instance is locked, not the argument.
	 */
	public synchronized void mergeFrom(EntryList viewTrace) {
		if ((viewTrace == null) || (viewTrace.items == null)) {
			throw new NullPointerException();
		}
		for (ItemRef itemRef : viewTrace) {
			if (!this.items.contains(itemRef)) {
				this.items.add(itemRef);
			}
		}
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getTraceId() {
		return traceId;
	}

	public TraceMode getMode() {
		return mode;
	}

	public Date getDate() {
		return date;
	}

}
