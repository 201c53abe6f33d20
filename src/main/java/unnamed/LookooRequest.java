/*
 * Builds and parses a device's <lookoorequest>: identity fields, access sequence, an optional
 * position, timestamps, version numbers and a nested CommandList. Callers fill it with the setters
 * and addCommand, then call writeXml. readFrom fills the same fields from a parsed element and
 * replaces the command list when it meets <commandlist>. Numbers are read with asLong, asInt or
 * asDouble and a default of 0, and dates with asDate and a default of null; iterating the request
 * walks its commands in list order.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;

/**
 * Request of a device, encoding and decoding its fields and its list of
 * commands.
 */

public class LookooRequest implements Iterable<Command>, XmlWritable {
	private String clientId = null;
	private String deviceId = null;
	private String secret = null;
	/**
	 * Starts at 0, which is still written because the check is >= 0; only a negative value is left
	 * out.
	 */
	private long accessSequence = 0;
	private Date created = null;
	private double gpsLatitude = 0;
	private double gpsLongitude = 0;
	private Date lastInteraction = null;
	private String softwareVersion = null;
	/**
	 * Like accessSequence, both change numbers are written at 0 and left out only when negative.
	 */
	private int majorChange = 0;
	private int minorChange = 0;
	/**
	 * Written as a plain decimal number; 0 means unset and is not written.
	 */
	private long clientIp = 0;
	private String uniqueHash = null;

	/**
	 * Starts empty; readFrom swaps in a new list at <commandlist>, which drops any commands added
	 * before.
	 */
	private CommandList commands = new CommandList();
	
	public LookooRequest() {
	}

	public void setGpsLatitude(double gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}

	public void setMajorChange(int majorChange) {
		this.majorChange = majorChange;
	}

	public void setAccessSequence(long accessSequence) {
		this.accessSequence = accessSequence;
	}

	public void addCommand(Command cmd) {
		this.commands.add(cmd);
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;

		out.println("<lookoorequest>");
		if (formated)
			((IndentingWriter) out).indent();

		if (clientId != null)
			out.println("<clientid>" + clientId + "</clientid>");

		if (deviceId != null)
			out.println("<deviceid>" + deviceId + "</deviceid>");

		if (secret != null)
			out.println("<secret>" + secret + "</secret>");

		// Write only >= 0
		if (accessSequence >= 0)
			out.println("<accesssequence>" + accessSequence
					+ "</accesssequence>");

		if (clientIp != 0)
			out.println("<clientip>" + clientIp
					+ "</clientip>");
		
		if (uniqueHash != null)
			out.println("<uniquehash>" + uniqueHash
					+ "</uniquehash>");
		
		// Both are written if either has a value
		if (gpsLatitude != 0 || gpsLongitude != 0) {
			// Example: a latitude of 0 with a longitude of 5.2 writes both lines, with the
			// latitude as 0.0; a position of exactly 0 and 0 is never written.
			out.println("<gpslatitude>" + gpsLatitude + "</gpslatitude>");
			out.println("<gpslongitude>" + gpsLongitude + "</gpslongitude>");
		}

		// Dates are written with DateTools.formatFileTimestamp, and readFrom turns them back with
		// asDate.
		if (lastInteraction != null)
			out.println("<lastinteraction>"
					+ DateTools.formatFileTimestamp(lastInteraction)
					+ "</lastinteraction>");

		if (created != null)
			out.println("<created>" + DateTools.formatFileTimestamp(created)
					+ "</created>");
		if (softwareVersion != null)
			out.println("<softwareversion>" + softwareVersion
					+ "</softwareversion>");

		// Write only >= 0
		if (majorChange >= 0)
			out.println("<majorchange>" + majorChange + "</majorchange>");
		if (minorChange >= 0)
			out.println("<minorchange>" + minorChange + "</minorchange>");

		// An empty list writes no <commandlist>; reading that output keeps a new, empty
		// CommandList.
		if (commands != null && commands.size() > 0)
			commands.writeXml(out);

		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</lookoorequest>");
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		boolean res = xi.expect("lookoorequest");
		if (!res)
			throw new XmlParseException("No 'lookoorequest' found: "
					+ xi.getSourceType());

		// Consumes the opening <lookoorequest> tag so the loop sees only the content.
		xi.next();

		while (xi.hasNext()) {
			XmlNode tmp = xi.next();

			if (tmp instanceof XmlTagOpen) {
				XmlTagOpen xo = (XmlTagOpen) tmp;
				if ("commandlist".equals(xo.getName())) {
					// Commands added earlier with addCommand are discarded here.
					this.commands = new CommandList();
					this.commands.readFrom((xi.copy()));
				}
			} else if (tmp instanceof XmlAttributeRef) {
				XmlAttributeRef ae = (XmlAttributeRef) tmp;
				String name = ae.getName();

				if (name.equals("clientid"))
					this.clientId = ae.getValue();
				else if (name.equals("deviceid"))
					this.deviceId = ae.getValue();
				else if (name.equals("secret"))
					this.secret = ae.getValue();
				else if (name.equals("accesssequence"))
					this.accessSequence = ae.asLong(0);

				else if (name.equals("clientip"))
					this.clientIp = ae.asLong(0);
				else if (name.equals("uniquehash"))
					this.uniqueHash = ae.getValue();

				else if (name.equals("created"))
					this.created = ae.asDate(null);
				else if (name.equals("gpslatitude"))
					this.gpsLatitude = ae.asDouble(0);
				else if (name.equals("gpslongitude"))
					this.gpsLongitude = ae.asDouble(0);
				else if (name.equals("lastinteraction"))
					this.lastInteraction = ae.asDate(null);
				else if (name.equals("softwareversion"))
					this.softwareVersion = ae.getValue();
				else if (name.equals("majorchange"))
					this.majorChange = ae.asInt(0);
				else if (name.equals("minorchange"))
					this.minorChange = ae.asInt(0);
				else if (!name.equals("lookoorequest"))
					System.err.println("Ignoring unknown element '" + name
							+ "' in <lookoorequest>");
			}
		}
	}

	public void setGpsLongitude(double gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}

	public void setMinorChange(int minorChange) {
		this.minorChange = minorChange;
	}

	/**
	 * Takes the address already as a long; a value of 0 keeps it out of writeXml.
	 */
	public void setClientIp(long inetAddress) {
		this.clientIp = inetAddress;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setLastInteraction(Date lastInteraction) {
		this.lastInteraction = lastInteraction;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public void setUniqueHash(String uniqueHash) {
		this.uniqueHash = uniqueHash;
	}

	@Override
	public Iterator<Command> iterator() {
		return commands.iterator();
	}
}
