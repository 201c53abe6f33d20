/*
 * Builds and parses a device's <waitrequest>: identity fields, a wait sequence, timestamps, an
 * optional position, log text and two average times. Callers fill it with setters and call
 * writeXml; readFrom fills the same fields from the child entries of a parsed element. It has no
 * nested list, so readFrom looks only at named values and passes over any other node. Log text is
 * the only field that is converted, escaped on write and unescaped on read.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Date;

/**
 * Wait request of a device, encoding and decoding its fields.
 */

public class WaitRequest implements XmlWritable {
	private String clientId=null;
	private String deviceId=null;
	private String secret=null;
	/**
	 * 0 is still written; a negative value is left out and reads back as 0.
	 */
	private long waitSequence=0;
	private Date created=null;
	private double gpsLatitude=0;
	private double gpsLongitude=0;
	private Date lastInteraction=null;
	/**
	 * Held as plain text: readFrom unescapes the loglines text and writeXml escapes it on
	 * output, so a value given to setLogLines is escaped like one that was read.
	 */
	private String logLines=null;
	/**
	 * Both averages are written when 0 or above; a negative value is left out and reads back as 0.
	 */
	private long averageSuccessTime=0;
	private long averageErrorTime=0;
	
	public WaitRequest() {
	}

	public long getWaitSequence() {
		return waitSequence;
	}

	public void setGpsLatitude(double gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}

	public void setWaitSequence(long waitSequence) {
		this.waitSequence = waitSequence;
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;

		out.println("<waitrequest>");
		if (formated)
			((IndentingWriter) out).indent();

		if (clientId != null)
			out.println("<clientid>" + clientId + "</clientid>");

		if (deviceId != null)
			out.println("<deviceid>" + deviceId + "</deviceid>");

		if (secret != null)
			out.println("<secret>" + secret + "</secret>");

		// Write only >= 0
		if (waitSequence >= 0)
			out.println("<waitsequence>" + waitSequence
					+ "</waitsequence>");

		if (created != null)
			out.println("<created>" + DateTools.formatFileTimestamp(created)
					+ "</created>");

		// Both are written if either has a value
		if (gpsLatitude != 0 || gpsLongitude != 0) {
			// Both at 0 means no position, so a position of exactly 0 and 0 is never sent.
			out.println("<gpslatitude>" + gpsLatitude + "</gpslatitude>");
			out.println("<gpslongitude>" + gpsLongitude + "</gpslongitude>");
		}

		if (lastInteraction != null)
			out.println("<lastinteraction>" + DateTools.formatFileTimestamp(lastInteraction) + "</lastinteraction>");

		if (logLines != null)
			out.println("<loglines>" + XmlEntities.escape(logLines) + "</loglines>");

		// Write only >= 0
		if (averageSuccessTime >= 0)
			out.println("<averagesuccesstime>" + averageSuccessTime + "</averagesuccesstime>");
		if (averageErrorTime >= 0)
			out.println("<averageerrortime>" + averageErrorTime + "</averageerrortime>");

		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</waitrequest>");
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		boolean res = xi.expect("waitrequest");
		if (!res)
			throw new XmlParseException("No 'waitrequest' found: "
					+ xi.getSourceType());

		// Consumes the opening <waitrequest> tag so the loop sees only the content.
		xi.next();

		while (xi.hasNext()) {
			XmlNode tmp = xi.next();
			// Opening tags and any other node that is not a named value are passed over.
			if (tmp instanceof XmlAttributeRef) {
				XmlAttributeRef ae = (XmlAttributeRef) tmp;
				String name = ae.getName();

				// An entry named waitrequest, the element's own name, is passed over silently;
				// other unknown names are reported on standard error.
				if (name.equals("clientid"))
					this.clientId = ae.getValue();
				else if (name.equals("deviceid"))
					this.deviceId = ae.getValue();
				else if (name.equals("secret"))
					this.secret = ae.getValue();
				else if (name.equals("waitsequence"))
					this.waitSequence = ae.asLong(0);

				else if (name.equals("created"))
					this.created = ae.asDate(null);
				else if (name.equals("gpslatitude"))
					this.gpsLatitude = ae.asDouble(0);
				else if (name.equals("gpslongitude"))
					this.gpsLongitude = ae.asDouble(0);
				else if (name.equals("lastinteraction"))
					this.lastInteraction = ae.asDate(null);
				else if (name.equals("loglines"))
					this.logLines = XmlEntities.unescape(ae.getValue());

				else if (name.equals("averagesuccesstime"))
					this.averageSuccessTime = ae.asLong(0);
				else if (name.equals("averageerrortime"))
					this.averageErrorTime = ae.asLong(0);

				else if (!name.equals("waitrequest"))
					System.err.println("Ignoring unknown element '" + name
							+ "' in <waitrequest>");
			}
		}
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setGpsLongitude(double gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}

	public void setAverageSuccessTime(long averageSuccessTime) {
		this.averageSuccessTime = averageSuccessTime;
	}

	public void setLastInteraction(Date lastInteraction) {
		this.lastInteraction = lastInteraction;
	}

	public void setAverageErrorTime(long averageErrorTime) {
		this.averageErrorTime = averageErrorTime;
	}

	public void setLogLines(String logLines) {
		this.logLines = logLines;
	}
}
