/*
 * Holds a device's ping identity and its average success and error times, and converts them to and
 * from a pingstate XML element. writeXml prints one child element per field, indented when the
 * writer is an IndentingWriter. readFrom reads such an element back through an XmlIterator,
 * setting each field whose name it finds.
 */
package unnamed;

import java.io.PrintWriter;

public class WaitState implements XmlWritable {

	private String deviceId = null;
	private String secret = null;
	private long averageSuccessTime = 0;
	private long averageErrorTime = 0;
	public boolean dirty = false;
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setAverageSuccessTime(long averageSuccessTime) {
		this.averageSuccessTime = averageSuccessTime;
	}

	public void writeXml(PrintWriter writer) {
		// Indentation calls are made only on an IndentingWriter; with any other writer the child
		// lines are printed without extra indentation.
		final boolean addIndent = writer instanceof IndentingWriter;
		writer.println("<pingstate>");
		if (addIndent) ((IndentingWriter)writer).indent();
		// A null deviceId or secret is omitted. The times start at 0, so they are written unless
		// set negative.
		if (deviceId != null) {
			writer.println("<deviceid>" + deviceId + "</deviceid>");
		}
		if (secret != null) {
			writer.println("<secret>" + secret + "</secret>");
		}
		if (averageSuccessTime >= 0) {
			writer.println("<averagesuccesstime>" + averageSuccessTime + "</averagesuccesstime>");
		}
		if (averageErrorTime >= 0) {
			writer.println("<averageerrortime>" + averageErrorTime + "</averageerrortime>");
		}
		if (addIndent) ((IndentingWriter)writer).outdent();
		writer.println("</pingstate>");
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void readFrom(XmlIterator xmlIterator) throws XmlParseException {
		// The iterator must be at a pingstate element; its opening tag is consumed and discarded.
		if (! xmlIterator.expect("pingstate")) 
			throw new XmlParseException("No 'pingstate' found: " + xmlIterator.getSourceType());
		@SuppressWarnings("unused")
		final XmlTagOpen pingstatetag = (XmlTagOpen)xmlIterator.next();
		// Consumes every remaining node of the iterator, using only XmlAttributeRef nodes matched
		// by simple name. A name appearing twice keeps its last value.
		while(xmlIterator.hasNext()) {
			final XmlNode node = xmlIterator.next();
			if (node instanceof XmlAttributeRef) {
				final XmlAttributeRef attref = (XmlAttributeRef)node;
				final String name = attref.getSimpleName();
				if (name.equals("deviceid")) {
					deviceId = attref.getContent();
				} else if (name.equals("secret")) {
					secret = attref.getContent();
				} else if (name.equals("averagesuccesstime")) {
					averageSuccessTime = attref.asLong(0);
				} else if (name.equals("averageerrortime")) {
					averageErrorTime = attref.asLong(0);
				} else if (name.equals("pingstate")) {
				} else {
					// Unknown names are reported on standard error and skipped, while a name equal
					// to pingstate is passed over silently.
					System.err.println("Ignoring unknown element '" + name + "' in <pingstate>");
				}
			}
		}
	}

	public String getSecret() {
		return secret;
	}

	public void setAverageErrorTime(long averageErrorTime) {
		this.averageErrorTime = averageErrorTime;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public long getAverageSuccessTime() {
		return averageSuccessTime;
	}
	public long getAverageErrorTime() {
		return averageErrorTime;
	}
}
