/*
 * Spinner-style adapter over the event queries referenced by a ListQuery. reload resolves each
 * QueryEvent reference through the application, drops those it cannot load and sorts the rest by
 * keyword. handleUpdate reruns reload when the list or one of its queries changes. Each row shows
 * a date built from today plus the query's start offset, or the search word when there is no
 * offset. The closed view shows only the part after the first comma, while the dropdown splits the
 * text into two lines. updateDates writes the same computed dates back into a query.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrolio.android.Lookoo.LookooApplication;
import unnamed.NodeFiler.NodeLocation;
import com.renrolio.android.Lookoo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class QueryEventAdapter extends BaseAdapter {
	
	/**
	 * Orders events by keyword. A null event compares equal to anything, events without a keyword
	 * sort after those with one, and the casts
	 * assume the list holds only EventQuery items.
	 */
	class EventComparator implements Comparator {

		private EventComparator() {
		}

		public int compareEvents(EventQuery e1, EventQuery e2) {
			if (e1 == null || e2 == null) {
				return 0;
			}
			if (e1.getKeyword() == null) {
				return e2.getKeyword() == null ? 0 : 1;
			}
			if (e2.getKeyword() == null) {
				return -1;
			}
			return (e1.getKeyword().compareTo(e2.getKeyword()));
		}
		
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareEvents((EventQuery)arg0, (EventQuery)arg1);
		}
	}
	
	private final ListQuery events;
	private final LookooApplication application;
	/**
	 * Sorted cache rebuilt by reload; every position used by the view methods indexes into it.
	 */
	private final List<EventQuery> items = new ArrayList<EventQuery>() ;
	private final LayoutInflater inflater;
	
	/**
	 * Weekday names follow the default locale; the formatter is shared, so its users are
	 * synchronized.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd.MM.yyyy");
	
	public QueryEventAdapter(Context context, LookooApplication theApplication, ListQuery theEvents) {
		this.application = theApplication;
		this.events = theEvents;
		// A null context leaves the inflater null, so the view methods then need a convertView to
		// work.
		this.inflater = context == null
				? null
				: (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		reload();
	}

	private void reload() {
		
		items.clear();
		
		if (this.events != null) {
			for (ItemRef ref : this.events) {
				// Only QueryEvent references are kept, and references whose node cannot be loaded
				// are dropped.
				if (ref.getType() != MessageType.QueryEvent) {
					continue;
				}
				EventQuery event = (EventQuery)application.getNode(ref.getName(), MessageType.QueryEvent);
				if (event == null) {
					continue;
				}
				items.add(event);
			}
		
		}
		// An empty list skips the sort but still notifies, so attached views clear.
		if (items.size() == 0) {
			notifyDataSetChanged();
			return;
		}
		
		Collections.sort(items, new EventComparator());
	
		
		notifyDataSetChanged();
	}
	
	/**
	 * Synchronized because the shared SimpleDateFormat is not thread-safe. The result is today at
	 * midnight shifted by the start offset, shown as weekday, comma, day.month.year. Without a start
	 * offset, the search word is returned instead.
	 */
	private synchronized String formatDate(EventQuery event) {
		Duration startOffset = event.getStartOffset();
		if (startOffset == null) {
			return event.getSearchWord();
		}
		Calendar start = Calendar.getInstance();
		CalendarTools.truncateTime(start);
		startOffset.addTo(start);
		
		return dateFormat.format(start.getTime());
	}
	
	/**
	 * Linear search by id that returns -1 when name is null or no query matches.
	 */
	public int indexOfEvent(String name) {
		if (name == null || items == null) {
			return -1;
		}
		int index = 0;
		for (EventQuery event : items) {
			if (name.equals(event.getId())) {
				return index;
			}
			index++;
		}
		return -1;
	}
	
	public EventQuery getEventAt(int position) {
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}
	
	/**
	 * Start becomes today at midnight plus the start offset, and end becomes that day's end with
	 * milliseconds zeroed. Returns true when either date changed, but the label follows only the
	 * start date.
	 */
	public synchronized boolean updateDates(EventQuery event) {
		Duration startOffset = event.getStartOffset();
		if (startOffset == null) {
			return false;
		}
		boolean changed = false;
		Calendar start = Calendar.getInstance();
		CalendarTools.truncateTime(start);
		startOffset.addTo(start);
		
		Date sDate = start.getTime();

		// Date.equals compares milliseconds, so a query that is already current reports no change.
		// An offset of one day moves the start to tomorrow at 00:00.
		if (!sDate.equals(event.getStartDate())) {
			event.setStartDate(sDate);
			event.setDateLabel(dateFormat.format(sDate));
			changed = true;
		}

		// The end of the day comes from the same calendar after the start was read, with
		// milliseconds zeroed before comparing.
		CalendarTools.extendToDayEnd(start);
		start.set(Calendar.MILLISECOND, 0);
		Date eDate = start.getTime();
		if (!eDate.equals(event.getEndDate())) {
			event.setEndDate(eDate);
			changed = true;
		}
		
		return changed;
	}
	
	/**
	 * Requires a non-null id and a non-null list. A change to the list itself, or to any loaded
	 * query, triggers a full reload; type and location are not used.
	 */
	public boolean handleUpdate(String id, MessageType type, NodeLocation location) {
		boolean found = false;
		if (id.equals(this.events.getListId())) {
			reload();
			found = true;
		} else {
			for (EventQuery event : items) {
				if (id.equals(event.getId())) {
					reload();
					found = true;
					break;
				}
			}
		}
		return found;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.dropdown_open_twoline, parent, false);
		}

		TextView line1 = (TextView)convertView.findViewById(R.id.dropdown_open_twoline_1);
		TextView line2 = (TextView)convertView.findViewById(R.id.dropdown_open_twoline_2);

		String s = formatDate(items.get(position));
		if (s != null) {
			String date;
			int comma = s.indexOf(',');
			if (comma > 0) {
				line1.setText(s.substring(comma + 1).trim());
				date = s.substring(0, comma);
			} else {
				line1.setText(s);
				date = "";
			}
			line2.setText(date);
		}
		
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return getEventAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.dropdown_close_singleline, parent, false);
		}
		TextView line = (TextView)convertView.findViewById(R.id.dropdown_close_singleline_1);

		String s = formatDate(items.get(position));
		if (s != null) {
			// The closed view keeps only the text after the first comma; a search word without a
			// comma is shown whole.
			int comma = s.indexOf(',');
			if (comma > 0) {
				s = s.substring(comma + 1).trim();
			}
			line.setText(s);
		}
		
		return convertView;
	}

}
