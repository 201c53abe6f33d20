/*
 * Tab page tagged "news" whose createFragment returns null instead of a fragment.
 */
package unnamed;

import android.support.v4.app.Fragment;

public class NewsProvider implements TabPage {
	
	
	public NewsProvider() {
	}

	@Override
	public Fragment createFragment() {
		return null;
	}

	@Override
	public String getTag() {
		return "news";
	}

}
