/*
 * Builds and parses a <waitresponse> for a device: ids, wait sequence, creation time, notification
 * settings and counts of new dialogs and chats. Fields are set through setters or by readFrom, and
 * writeXml prints those that are set. Notification text is held in escaped form: readFrom escapes
 * it as it arrives and writeXml unescapes it when printing. Both counts are written only when
 * above 0.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Date;

/**
 * Wait response to a device, encoding and decoding its fields.
 */

public class WaitResponse implements XmlWritable {
	private String clientId=null;
	private String deviceId=null;
	/**
	 * 0 is still written; a negative value is left out and reads back as 0.
	 */
	private long waitSequence=0;
	private Date created=null;
	private String notificationSound=null;
	private String notificationVibrate=null;
	/**
	 * Held escaped; writeXml unescapes it, so setNotificationText receives the escaped form that
	 * readFrom stores.
	 */
	private String notificationText=null;
	/**
	 * Written only above 0, so 0 or a negative count reads back as 0.
	 */
	private int dialogsNewCount=0;
	private int chatsNewCount=0;
	
	public WaitResponse() {
	}

	public long getWaitSequence() {
		return waitSequence;
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean formated = out instanceof IndentingWriter;

		out.println("<waitresponse>");
		if (formated)
			((IndentingWriter) out).indent();

		if (clientId != null)
			out.println("<clientid>" + clientId + "</clientid>");

		if (deviceId != null)
			out.println("<deviceid>" + deviceId + "</deviceid>");

		// Write only >= 0
		if (waitSequence >= 0)
			out.println("<waitsequence>" + waitSequence
					+ "</waitsequence>");

		if (notificationSound != null)
			out.println("<notificationsound>" + notificationSound + "</notificationsound>");

		if (notificationVibrate != null)
			out.println("<notificationvibrate>" + notificationVibrate + "</notificationvibrate>");

		if (notificationText != null)
			out.println("<notificationtext>" + XmlEntities.unescape(notificationText) + "</notificationtext>");

		if (created != null)
			out.println("<created>" + DateTools.formatFileTimestamp(created)
					+ "</created>");

		// Write only > 0
		if (dialogsNewCount > 0)
			out.println("<dialogsnewcount>" + dialogsNewCount
					+ "</dialogsnewcount>");

		// Write only > 0
		if (chatsNewCount > 0)
			out.println("<chatsnewcount>" + chatsNewCount
					+ "</chatsnewcount>");


		if (formated)
			((IndentingWriter) out).outdent();
		out.println("</waitresponse>");
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		boolean res = xi.expect("waitresponse");
		if (!res)
			throw new XmlParseException("No 'waitresponse' found: "
					+ xi.getSourceType());

		// Consumes the opening tag; the cast throws ClassCastException if that node is not an
		// opening tag.
		@SuppressWarnings("unused")
		XmlTagOpen top = (XmlTagOpen) xi.next();

		while (xi.hasNext()) {
			XmlNode tmp = xi.next();
			if (tmp instanceof XmlAttributeRef) {
				XmlAttributeRef ae = (XmlAttributeRef) tmp;
				String name = ae.getName();

				// Some values go through setters and others are assigned directly; either way they
				// land in the same fields.
				if (name.equals("clientid"))
					this.setClientId(ae.getValue());
				else if (name.equals("deviceid"))
					this.deviceId = ae.getValue();
				else if (name.equals("waitsequence"))
					this.waitSequence = ae.asLong(0);
				else if (name.equals("notificationsound"))
					this.setNotificationSound(ae.getValue());
				else if (name.equals("notificationvibrate"))
					this.setNotificationVibrate(ae.getValue());
				else if (name.equals("notificationtext"))
					this.setNotificationText(XmlEntities.escape(ae.getValue()));

				else if (name.equals("created"))
					this.setCreated(ae.asDate(null));
				else if (name.equals("dialogsnewcount"))
					this.dialogsNewCount = ae.asInt(0);
				else if (name.equals("chatsnewcount"))
					this.chatsNewCount = ae.asInt(0);

				else if (!name.equals("waitresponse"))
					System.err.println("Ignoring unknown element '" + name
							+ "' in <waitresponse>");
			}
		}
	}

	public String getNotificationSound() {
		return notificationSound;
	}

	public void setNotificationSound(String notificationSound) {
		this.notificationSound = notificationSound;
	}

	public String getNotificationVibrate() {
		return notificationVibrate;
	}

	public void setNotificationVibrate(String notificationVibrate) {
		this.notificationVibrate = notificationVibrate;
	}

	/**
	 * This class has no setter for this count, so only readFrom fills it.
	 */
	public int getDialogsNewCount() {
		return dialogsNewCount;
	}

	public void setNotificationText(String notificationText) {
		this.notificationText = notificationText;
	}
}
