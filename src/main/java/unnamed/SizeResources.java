/*
 * Maps a size code string to a number, and that number to a raw resource URI inside the app
 * package.
 */
package unnamed;

import android.net.Uri;

import com.renrolio.android.Lookoo.R;

@SuppressWarnings("WeakerAccess")
public class SizeResources {

    private static Uri shortUri;
    private static Uri longUri;

    /**
     * "short" gives 1 and "long" gives 2; null or any other text gives 0, for which uriForSize
     * returns null.
     */
    public static int parseSizeCode(String code) {
        if (code == null)
            return 0;
        if ("short".equals(code))
            return 1;
        else if ("long".equals(code))
            return 2;
        return 0;
    }

    /**
     * Each URI is parsed once and cached in a static field; later calls return the same object.
     */
    public static Uri uriForSize(int size) {
        if (size == 1) {
            if (shortUri == null) {
                shortUri = Uri.parse("android.resource://com.renrolio.android.Lookoo/" + R.raw.notifyinquiry);
            }
            return shortUri;
        } else if (size == 2) {
            if (longUri == null) {
                longUri = Uri.parse("android.resource://com.renrolio.android.Lookoo/" + R.raw.notifydialog);
            }
            return longUri;
        }
        return null;
    }

}
