/*
 * Tab page for calendar event search whose fragment shows the query list named by the current
 * filter. setFilter may come before or after createFragment. The list id is kept for the next
 * fragment and is also pushed into the live fragment if there is one.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.events.FragmentQueryEvents;

public class EventSearchProvider implements TabPage {
	
	private FragmentQueryEvents fragment = null;
	
	private final LookooApplication application;
	
	private String queryListId = null;
	private EventsConfigItem filter;
	
	public EventSearchProvider(LookooApplication theApplication) {
		this.application = theApplication;
	}

	
	@Override
	public Fragment createFragment() {
		fragment = FragmentQueryEvents.newInstance(null, queryListId);
		return fragment;
	}
	
	public void setFilter(EventsConfigItem filter) {
		this.filter = filter;
		// A null filter clears the query list id for both the kept value and the live fragment.
		this.queryListId = filter == null ? null : filter.getCalendarQueriesListId();
		if (this.fragment != null) {
			this.fragment.setQueryList(queryListId);
		}
	}
	
	@Override
	public String getTag() {
		return "events.search.calendar";
	}


}
