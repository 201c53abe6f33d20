/*
 * Tab page listing the user's favorite events. Each createFragment reads the favorite-events id
 * from the current user config, so changes to the config apply to the next fragment built.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.events.FragmentMeFavEvents;

public class FavoriteEventsProvider implements TabPage {

	private FragmentMeFavEvents fragment = null;
	private final LookooApplication application;
	private String userId = null;

	public FavoriteEventsProvider(LookooApplication theApplication) {
		this.application = theApplication;
	}

	@Override
	public Fragment createFragment() {
	
		// Requires a user config to be present when the fragment is created.
		userId = this.application.getUserConfig().getFavoriteEventsId();
		
		fragment = FragmentMeFavEvents.newInstance(userId, false);
		
		return this.fragment;
	}
	
	@Override
	public String getTag() {
		return "events.favorites";
	}
}
