package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.events.FragmentQueryEvents;

public class EventSearchProvider implements TabPage {
	
	private FragmentQueryEvents fragment = null;
	
	private final LookooApplication application;
	
	private String searchText = null;
	private EventsConfigItem filter;
	
	public EventSearchProvider(LookooApplication theApplication) {
		this.application = theApplication;
	}

	
	@Override
	public Fragment createFragment() {
		fragment = FragmentQueryEvents.newInstance(null, searchText);
		return fragment;
	}
	
	public void setFilter(EventsConfigItem filter) {
		this.filter = filter;
		this.searchText = filter == null ? null : filter.getCalendarQueriesListId();
		if (this.fragment != null) {
			this.fragment.setQueryList(searchText);
		}
	}
	
	@Override
	public String getTag() {
		return "events.search.calendar";
	}


}
