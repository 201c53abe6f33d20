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
	 * Splits at the first '@'. For "tipp@42", the icon name is "tipp" and the message text comes
	 * from string resource 42. Returns null without an '@'. Unknown icon names return the message
	 * with no icon name set.
	 */
	public SystemMessage parse(String statusMessage) {
		int atPos = statusMessage.indexOf('@');
		if (atPos < 0) {
			return null;
		}
		String iconName = statusMessage.substring(0, atPos);
		String resourceText = statusMessage.substring(atPos + 1);
		SystemMessage message = new SystemMessage();
		message.setMessageId(statusMessage);
		int resourceId = parseIntOrZero(resourceText);
		if (resourceId > 0) {
			String str = context.getString(resourceId);
			if (str != null) {
				message.setMessageText(str);
			}
		}
		if ("info".equals(iconName)) {
			message.setIconName("info");
		} else if ("tipp".equals(iconName)) {
			message.setIconName("tipp");
		} else if ("warn".equals(iconName)) {
			message.setIconName("warn");
		} else if ("error".equals(iconName)) {
			message.setIconName("error");
		} else {
			return message;
		}
		return message;
	}
}
