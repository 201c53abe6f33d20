/*
 * Maps message text of the form "[emo:NNNN]" to a drawable resource id. parseEmoticonCode cuts out
 * the four-character code, and getEmoticonDrawable reads that code as a decimal index into a fixed
 * table whose slot 0 means no emoticon. The output of the first method is the input the second
 * expects. Any malformed or out-of-range code resolves to 0.
 */
package unnamed;

import com.renrolio.android.Lookoo.R;

public class EmoticonUtils {


	// index 0 means no emoticon
	private static final int[] emoticonDrawables = {0,

			R.drawable.emo_0001, R.drawable.emo_0002, R.drawable.emo_0003,
			R.drawable.emo_0004, R.drawable.emo_0005, R.drawable.emo_0006,
			R.drawable.emo_0007, R.drawable.emo_0008, R.drawable.emo_0009,
			R.drawable.emo_0010, R.drawable.emo_0011, R.drawable.emo_0012,
			R.drawable.emo_0013, R.drawable.emo_0014, R.drawable.emo_0015,
			R.drawable.emo_0016, R.drawable.emo_0017, R.drawable.emo_0018,
			R.drawable.emo_0019, R.drawable.emo_0020, R.drawable.emo_0021,
			R.drawable.emo_0022, R.drawable.emo_0023, R.drawable.emo_0024,
			R.drawable.emo_0025, R.drawable.emo_0026, R.drawable.emo_0027,
			R.drawable.emo_0028, R.drawable.emo_0029, R.drawable.emo_0030,
			R.drawable.emo_0031, R.drawable.emo_0032, R.drawable.emo_0033,
			R.drawable.emo_0034, R.drawable.emo_0035, R.drawable.emo_0036,
			R.drawable.emo_0037, R.drawable.emo_0038, R.drawable.emo_0039,
			R.drawable.emo_0040, R.drawable.emo_0041, R.drawable.emo_0042,
			R.drawable.emo_0043, R.drawable.emo_0044, R.drawable.emo_0045,
			R.drawable.emo_0046, R.drawable.emo_0047, R.drawable.emo_0048,
			R.drawable.emo_0049, R.drawable.emo_0050, R.drawable.emo_0051,
			R.drawable.emo_0052, R.drawable.emo_0053, R.drawable.emo_0054,
			R.drawable.emo_0055, R.drawable.emo_0056, R.drawable.emo_0057,
			R.drawable.emo_0058, R.drawable.emo_0059, R.drawable.emo_0060,
			R.drawable.emo_0061, R.drawable.emo_0062, R.drawable.emo_0063,
			R.drawable.emo_0064, R.drawable.emo_0065, R.drawable.emo_0066,
			R.drawable.emo_0067, R.drawable.emo_0068, R.drawable.emo_0069,
			R.drawable.emo_0070, R.drawable.emo_0071, R.drawable.emo_0072,
			R.drawable.emo_0073, R.drawable.emo_0074, R.drawable.emo_0075,
			R.drawable.emo_0076, R.drawable.emo_0077, R.drawable.emo_0078,
			R.drawable.emo_0079, R.drawable.emo_0080, R.drawable.emo_0081,
			R.drawable.emo_0082, R.drawable.emo_0083, R.drawable.emo_0084,
			R.drawable.emo_0085, R.drawable.emo_0086, R.drawable.emo_0087,
			R.drawable.emo_0088, R.drawable.emo_0089, R.drawable.emo_0090,
			R.drawable.emo_0091, R.drawable.emo_0092, R.drawable.emo_0093,
			R.drawable.emo_0094, R.drawable.emo_0095, R.drawable.emo_0096,
			R.drawable.emo_0097, R.drawable.emo_0098, R.drawable.emo_0099,
			R.drawable.emo_0100, R.drawable.emo_0101, R.drawable.emo_0102,
			R.drawable.emo_0103, R.drawable.emo_0104, R.drawable.emo_0105,
			R.drawable.emo_0106, R.drawable.emo_0107, };


	// extracts the four-character code from text of the form "[emo:NNNN]"
	public static String parseEmoticonCode(String text) {
		if (text == null) {
			return null;
		}
		// Surrounding whitespace is ignored, so " [emo:0007] " still matches.
		text = text.trim();
		if (!text.startsWith("[emo:") || !text.endsWith("]")) {
			return null;
		}
		// Index 5 skips "[emo:" and the end index drops "]", so "[emo:0012]" gives "0012", while
		// "[emo:12]" fails the length check below.
		String code = text.substring(5, text.length() - 1);
		// Only the length is checked, so non-numeric codes pass here and become 0 in
		// getEmoticonDrawable.
		if (code.length() != 4) {
			return null;
		}
		return code;
	}

	/**
	 * parseInt accepts leading zeros, so "0012" selects slot 12 and "0000" selects the empty slot
	 * 0. A null code, non-numeric text, "-001" or any value above 107 throws, and the catch turns
	 * it into 0.
	 */
	public static int getEmoticonDrawable(String code) {
		try {
			return emoticonDrawables[Integer.parseInt(code)];
		} catch (Exception e) {
			return 0;
		}
	}

}
