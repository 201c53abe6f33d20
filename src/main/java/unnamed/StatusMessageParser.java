package unnamed;

import android.content.Context;

public class StatusMessageParser {
	private final Context context;

	public StatusMessageParser(Context context) {
		this.context = context;
	}

	/**
	 * Produces the "info@<id>" form that parse() splits. For example, 12 gives "info@12".
	 */
	public static String formatInfo(int id) {
		return "info@" + id;
	}

	/**
	 * Any non-numeric or null text yields 0 instead of throwing.
	 */
	private static int parseIntOrZero(String text) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String formatTipp(int id) {
		return "tipp@" + id;
	}

	/**
	 * Splits at the first '@'. For "tipp@42", the sender is "tipp" and the recipient comes from
	 * string resource 42. Returns null without an '@'. Unknown senders return the message with no
	 * sender set.
	 */
	public SystemMessage parse(String statusMessage) {
		int atPos = statusMessage.indexOf('@');
		if (atPos < 0) {
			return null;
		}
		String sender = statusMessage.substring(0, atPos);
		String recipient = statusMessage.substring(atPos + 1);
		SystemMessage message = new SystemMessage();
		message.setText(statusMessage);
		int resourceId = parseIntOrZero(recipient);
		if (resourceId > 0) {
			String str = context.getString(resourceId);
			if (str != null) {
				message.setRecipient(str);
			}
		}
		if ("info".equals(sender)) {
			message.setSender("info");
		} else if ("tipp".equals(sender)) {
			message.setSender("tipp");
		} else if ("warn".equals(sender)) {
			message.setSender("warn");
		} else if ("error".equals(sender)) {
			message.setSender("error");
		} else {
			return message;
		}
		return message;
	}
}
