/*
 * A tab page supplies a fixed tag and creates its fragment.
 */
package unnamed;

import android.support.v4.app.Fragment;

public interface TabPage {
	String getTag();
	Fragment createFragment();
}
