/*
 * Derives a device fingerprint from the Android ID and Build properties and hashes it with SHA-256
 * into a hex string. Any failure yields null.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public class DeviceIds {
	public static String getAnonymousHashedId() {
		// With no context the Android ID is skipped, so the hash rests only on Build fields.
		return DeviceIds.getHashedDeviceId(null);
	}

	public static String getHashedDeviceId(Context context) {
		String deviceInfo = DeviceIds.getDeviceInfo(context);
		if (deviceInfo == null)
			return null;

		// Any error, including a missing algorithm or encoding, is printed and turned into a null
		// result.
		try {
			//create sha-256 hashing engine
			MessageDigest mdEnc = MessageDigest.getInstance("SHA-256");

			//calculate SHA-256 hash for device info
			byte[] digestHash = mdEnc.digest(deviceInfo.getBytes("UTF-8"));

			return DeviceIds.toHex(digestHash);

		} catch (Throwable ex) {
			ex.printStackTrace();

		}

		return null;
	}

	private static String toHex(byte[] digestHash) {
		// convert hash to hexadecimal string
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digestHash.length; i++) {
			// Adding 0x100 forces three hex digits, and dropping the first keeps two with a
			// leading zero: byte 0x0A gives 266, which is "10a", leaving "0a". The 32-byte digest
			// yields 64 characters.
			sb.append(Integer.toString((digestHash[i] & 0xFF) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	private static void appendPart(StringBuffer sb, String part) {
		if( part != null ) {
			// Each part is prefixed with "|", so output without an ID begins with "|".
			sb.append("|"+part);
		}
	}

	public static String getDeviceInfo(Context context) {
		StringBuffer sb = new StringBuffer();

		if (context != null) {
			try {
				String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// A missing ID, or one equal to this constant compared case-insensitively, is not
				// used.
				if (id != null && !"9774d56d682e549c".equalsIgnoreCase(id)) {
					sb.append(id);
				}
			} catch (Throwable ex) {
			}
		}

		DeviceIds.appendPart(sb, Build.SERIAL);
		DeviceIds.appendPart(sb, Build.BOARD);
		DeviceIds.appendPart(sb, Build.BRAND);
		DeviceIds.appendPart(sb, Build.CPU_ABI);
		DeviceIds.appendPart(sb, Build.DEVICE);
		DeviceIds.appendPart(sb, Build.MANUFACTURER);
		DeviceIds.appendPart(sb, Build.MODEL);
		DeviceIds.appendPart(sb, Build.PRODUCT);

		// Null only when there is no usable ID and every Build field is null.
		if(sb.length() == 0 ) {
			return null;
		}
		
		return sb.toString();
	}
}
