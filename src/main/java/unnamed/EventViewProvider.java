/*
 * Tab page tagged "event.view" that shows one event, passing the id fixed at construction to a new
 * fragment on every createFragment call.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.modules.events.FragmentEvent;

public class EventViewProvider implements TabPage {

	private FragmentEvent fragment = null;
	private final String eventId;
	
	public EventViewProvider(String eventId) {
		this.eventId = eventId;
	}

	@Override
	public Fragment createFragment() {
		
		fragment = FragmentEvent.newInstance(this.eventId);
		return fragment;
	}
	
	@Override
	public String getTag() {
		return "event.view";
	}


}
