package com.renrolio.android.Lookoo.modules.events;

import static com.renrolio.android.Lookoo.LookooTestSupport.app;
import static com.renrolio.android.Lookoo.LookooTestSupport.content;
import static com.renrolio.android.Lookoo.LookooTestSupport.visibleTexts;
import static com.renrolio.android.Lookoo.LookooTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrolio.android.Lookoo.Lookoo;
import com.renrolio.android.Lookoo.LookooTestSupport;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.modules.ActivityImageZoom;
import com.renrolio.android.Lookoo.modules.location.ActivityLocationManager;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceInfo;
import unnamed.EventItem;
import unnamed.EventQuery;
import unnamed.EventsConfigItem;
import unnamed.MessageType;
import unnamed.Relation;
import unnamed.RelationList;
import unnamed.UserConfig;

/** Events jobs from the program's start against the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {

	/** The Events row of the drawer. */
	private static View rowView(Lookoo lookoo) {
		ListView list = (ListView) lookoo.findViewById(R.id.fragment_drawer_menu_list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (visibleTexts(list.getChildAt(i)).startsWith("Veranstaltungen"))
				return list.getChildAt(i);
		return list;
	}

	private static String row(Lookoo lookoo) {
		return visibleTexts(rowView(lookoo));
	}

	/** Taps the Events row, as a user does. */
	private static void tapRow(Lookoo lookoo) {
		ListView list = (ListView) lookoo.findViewById(R.id.fragment_drawer_menu_list);
		int i = list.indexOfChild(rowView(lookoo));
		list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device is in Berlin Mitte (as the location manager would store it) and the server knows it. */
	private static void locateInBerlin() {
		DeviceInfo device = app().getDeviceConfig();
		device.setLocationLatitude(52.52);
		device.setLocationLongitude(13.40);
		app().saveDeviceInfo(device);
		app().pushDeviceConfig();
	}

	private static Lookoo startWithEvents() {
		final Lookoo lookoo = LookooTestSupport.startLookoo();
		waitFor("the Events row", () -> row(lookoo).contains("aktuelle Veranstaltungen"));
		return lookoo;
	}

	@Test
	public void eventsRowCountsAndOpensListByDateThenFavourites() {
		final Lookoo lookoo = startWithEvents();
		assertTrue(row(lookoo), row(lookoo).matches("Veranstaltungen\n\\d+ aktuelle Veranstaltungen\n"));
		tapRow(lookoo);
		assertTrue(content(lookoo) instanceof FragmentQueryEvents);

		locateInBerlin();
		waitFor("the counts near the user", () -> row(lookoo).matches("(?s).*\\d+ in 20km, \\d+ in 50km.*"));

		RelationList favs = (RelationList) app().getNode(app().getUserConfig().getFavoriteEventsId(), MessageType.Relations);
		favs.add(favourite("s-event-e1"));
		app().saveNode(favs);
		tapRow(lookoo);
		assertTrue(content(lookoo) instanceof FragmentMeFavEvents);
		// the two sub-icons: favourites, then by date
		((ViewGroup) rowView(lookoo).findViewById(R.id.drawer_entry_submenu)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(lookoo) instanceof FragmentQueryEvents);
	}

	private static Relation favourite(String event) {
		Relation r = new Relation(unnamed.RelationType.UserRelatesEvent, unnamed.RelationCause.Favorite);
		r.setFromId(app().getUserConfig().getId());
		r.setToId(event);
		return r;
	}

	/** The day spinner (first without coordinates), the server's events of that day, a tap on one's row, and the event screen. */
	@Test
	public void listByDateShowsTheDaysEventsAndTheEventScreen() {
		final Lookoo lookoo = startWithEvents();
		tapRow(lookoo);
		final Spinner days = days(lookoo);
		// without valid coordinates a pick opens the location manager
		days.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityLocationManager.class.getName(), shadowOf(lookoo).getNextStartedActivity().getComponent().getClassName());
		locateInBerlin();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		days.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(day.getTime()), visibleTexts(days.getSelectedView()).trim());
		assertEquals(new SimpleDateFormat("dd.MM.yyyy\nEEEE").format(day.getTime()), visibleTexts(days.getAdapter().getDropDownView(2, null, days)).trim());
		waitFor("the flea market", () -> visibleTexts(content(lookoo).getView()).contains("Flohmarkt am Kanal"));
		assertFalse(visibleTexts(content(lookoo).getView()).contains("Jazz im Keller"));

		ActivityEvent screen = openRow(lookoo, "Flohmarkt am Kanal");
		String shown = visibleTexts(screen.findViewById(android.R.id.content));
		assertTrue(shown, shown.contains("Flohmarkt am Kanal") && shown.contains("von 10:00 bis 16:00") && shown.contains("Trödel, Bücher und Platten."));
		final View flyer = screen.findViewById(R.id.view_event_flyer);
		waitFor("the flyer", () -> flyer.getVisibility() == View.VISIBLE);
		flyer.performClick();
		assertEquals(ActivityImageZoom.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		UserConfig me = app().getUserConfig();
		shadowOf(screen).clickMenuItem(R.id.menu_event_favorite);
		RelationList favs = (RelationList) app().getNode(me.getFavoriteEventsId(), MessageType.Relations);
		assertTrue(favs.findRelation("s-event-e3") != null);
		shadowOf(screen).clickMenuItem(R.id.menu_event_favorite);
		assertNull(((RelationList) app().getNode(me.getFavoriteEventsId(), MessageType.Relations)).findRelation("s-event-e3"));

		shadowOf(screen).clickMenuItem(R.id.menu_event_location);
		Intent geo = shadowOf(screen).getNextStartedActivity();
		assertEquals("geo:52.492,13.43?q=52.492%2C13.43", geo.getDataString());

		// another day's event, its address as the server gave it
		days.setSelection(3);
		waitFor("the run", () -> visibleTexts(content(lookoo).getView()).contains("Lauftreff Tiergarten"));
		assertTrue(visibleTexts(openRow(lookoo, "Lauftreff Tiergarten").findViewById(android.R.id.content)).contains("Großer Stern, Berlin"));

		shadowOf(lookoo).clickMenuItem(R.id.menu_events_newentry);
		assertEquals(ActivityEventsAdd.class.getName(), shadowOf(lookoo).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the event's row in the list, as a user does; returns the event screen this opens. */
	private static ActivityEvent openRow(Lookoo lookoo, String title) {
		ViewGroup list = (ViewGroup) content(lookoo).getView().findViewById(R.id.queryresult_listview);
		for (int i = 0; i < list.getChildCount(); i++)
			if (visibleTexts(list.getChildAt(i)).contains(title))
				list.getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(lookoo).getNextStartedActivity();
		assertEquals(ActivityEvent.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityEvent.class, open).setup().get();
	}

	/** The reload rule: a day's result is read again only after 20 minutes or a newer location fix. */
	@Test
	public void dayQueryIsReloadedAfter20MinutesOrANewerFix() throws InterruptedException {
		final Lookoo lookoo = startWithEvents();
		locateInBerlin();
		tapRow(lookoo);
		Spinner days = days(lookoo);
		final String day = pick(days, 2).getName();
		waitFor("the result", () -> stored(day).getResult() != null && visibleTexts(content(lookoo).getView()).contains("Flohmarkt"));
		Date read = stored(day).getReadTime();
		pick(days, 1);
		assertEquals(read, pick(days, 2).getReadTime());
		stored(day).setReadTime(new Date(read.getTime() - 21 * 60000L));
		pick(days, 1);
		assertTrue(pick(days, 2).getReadTime().after(read));
		read = stored(day).getReadTime();
		Thread.sleep(5);
		app().markLocationFix(1);
		pick(days, 1);
		assertTrue(pick(days, 2).getReadTime().after(read));
	}

	/** A person picks the day at that position; returns the stored query. */
	private static EventQuery pick(Spinner days, int position) {
		days.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return stored(((EventQuery) days.getAdapter().getItem(position)).getName());
	}

	private static EventQuery stored(String name) {
		return (EventQuery) app().getNode(name, MessageType.QueryEvent);
	}

	/** The day spinner the page puts into the action bar. */
	private static Spinner days(Lookoo lookoo) {
		final Spinner[] found = new Spinner[1];
		waitFor("the day queries", () -> (found[0] = (Spinner) lookoo.getWindow().getDecorView().findViewById(R.id.menu_events_searchquery)) != null && found[0].getCount() == 7);
		return found[0];
	}

	/** Favourites: short events first, each by start; the long one last although it starts first. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void favouritesShowShortEventsBeforeLongOnes() {
		final Lookoo lookoo = startWithEvents();
		long now = System.currentTimeMillis(), hour = 3600000L;
		saveEvent("x-long", "Lange Messe", now, now + 72 * hour, 0);
		saveEvent("x-weekly", "Wochenmarkt", now + hour, now + 2 * hour, 6);
		saveEvent("x-late", "Spätes Konzert", now + 5 * hour, now + 6 * hour, 0);
		saveEvent("x-early", "Frühes Konzert", now + 2 * hour, now + 3 * hour, 0);
		RelationList favs = (RelationList) app().getNode(app().getUserConfig().getFavoriteEventsId(), MessageType.Relations);
		for (String id : new String[] { "x-long", "x-weekly", "x-late", "x-early" }) {
			favs.add(favourite(id));
		}
		app().saveNode(favs);
		tapRow(lookoo);
		waitFor("the favourites", () -> visibleTexts(content(lookoo).getView()).contains("Konzert"));
		String shown = visibleTexts(content(lookoo).getView());
		assertTrue(shown, shown.matches("(?s).*Frühes Konzert.*Spätes Konzert.*Lange Messe.*Wochenmarkt.*"));
	}

	/** An undated favourite among them: the short events still come before the long one. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void favouritesWithAnUndatedEventKeepShortBeforeLong() {
		final Lookoo lookoo = startWithEvents();
		long now = System.currentTimeMillis(), hour = 3600000L;
		saveEvent("x-long", "Lange Messe", now, now + 72 * hour, 0);
		EventItem undated = new EventItem();
		undated.setKey("x-undated");
		undated.setTitle("Offenes Singen");
		app().saveNode(undated);
		saveEvent("x-short", "Kurzes Konzert", now + 2 * hour, now + 3 * hour, 0);
		RelationList favs = (RelationList) app().getNode(app().getUserConfig().getFavoriteEventsId(), MessageType.Relations);
		for (String id : new String[] { "x-long", "x-undated", "x-short" }) {
			favs.add(favourite(id));
		}
		app().saveNode(favs);
		tapRow(lookoo);
		waitFor("the favourites", () -> visibleTexts(content(lookoo).getView()).contains("Konzert"));
		String shown = visibleTexts(content(lookoo).getView());
		assertTrue(shown, shown.matches("(?s).*Kurzes Konzert.*Offenes Singen.*Lange Messe.*"));
	}

	/** An event screen opened before its event reached the device comes back after Android closed it in the background. */
	@Test
	public void eventScreenOfAnEventNotOnTheDeviceIsRestored() {
		final Lookoo lookoo = startWithEvents();
		ActivityEvent.startEventActivity(lookoo, "s-event-gone");
		Intent open = shadowOf(lookoo).getNextStartedActivity();
		ActivityController<ActivityEvent> first = Robolectric.buildActivity(ActivityEvent.class, open).setup();
		Bundle saved = new Bundle();
		first.pause().saveInstanceState(saved).stop().destroy();
		ActivityEvent again = Robolectric.buildActivity(ActivityEvent.class, open).setup(saved).get();
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.activity_event_fragment)).getChildCount());
	}

	/** An event screen opened while the profile cannot be read stays empty and closes without a crash. */
	@Test
	public void eventScreenWithoutProfileClosesQuietly() {
		LookooTestSupport.startLookoo();
		DeviceInfo device = app().getDeviceConfig();
		device.setCurrentUserConfigId("s-user-gone");
		app().saveNode(device);
		Intent open = new Intent().putExtra("ParamEventNode5671231", "s-event-gone");
		ActivityController<ActivityEvent> screen = Robolectric.buildActivity(ActivityEvent.class, open).setup();
		assertEquals(0, ((ViewGroup) screen.get().findViewById(R.id.activity_event_fragment)).getChildCount());
		screen.pause().stop().destroy();
	}

	/** Scrolling the favourites: a row reused for an event without a place shows none, not the one before. */
	@Test
	public void scrolledFavouriteRowShowsNoEarlierPlace() {
		final Lookoo lookoo = startWithEvents();
		long now = System.currentTimeMillis(), hour = 3600000L;
		RelationList favs = (RelationList) app().getNode(app().getUserConfig().getFavoriteEventsId(), MessageType.Relations);
		for (int i = 0; i < 20; i++) {
			saveEvent("x-fav" + i, "Termin " + i, now + i * hour, now + i * hour + 1800000L, 0);
			if (i < 10) {
				EventItem e = (EventItem) app().getNode("x-fav" + i, MessageType.Event);
				e.setLocation("Treffpunkt " + i);
				app().saveNode(e);
			}
			favs.add(favourite("x-fav" + i));
		}
		app().saveNode(favs);
		tapRow(lookoo);
		waitFor("the favourites", () -> visibleTexts(content(lookoo).getView()).contains("Treffpunkt 0"));
		android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) content(lookoo).getView().findViewById(R.id.queryresult_listview);
		for (int i = 0; i < 50; i++) { // a person's swipes to the end of the list
			list.scrollBy(0, 100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String shown = visibleTexts(list);
		assertTrue(shown, shown.contains("Termin 19"));
		assertFalse(shown, shown.contains("Treffpunkt"));
	}

	/** Favourites on the same day of two months get a date heading each. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void favouritesOfTheSameDayInTwoMonthsHaveTwoHeadings() {
		final Lookoo lookoo = startWithEvents();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 10);
		c.set(Calendar.HOUR_OF_DAY, 18);
		c.add(Calendar.MONTH, 1);
		Date first = c.getTime();
		c.add(Calendar.MONTH, 1);
		Date second = c.getTime();
		long hour = 3600000L;
		saveEvent("x-first", "Erstes Konzert", first.getTime(), first.getTime() + hour, 0);
		saveEvent("x-second", "Zweites Konzert", second.getTime(), second.getTime() + hour, 0);
		RelationList favs = (RelationList) app().getNode(app().getUserConfig().getFavoriteEventsId(), MessageType.Relations);
		favs.add(favourite("x-first"));
		favs.add(favourite("x-second"));
		app().saveNode(favs);
		tapRow(lookoo);
		waitFor("the favourites", () -> visibleTexts(content(lookoo).getView()).contains("Zweites Konzert"));
		String shown = visibleTexts(content(lookoo).getView());
		SimpleDateFormat day = new SimpleDateFormat("EEE dd. MMM yyyy");
		assertTrue(shown, shown.contains(day.format(first) + "\nErstes Konzert") && shown.contains(day.format(second) + "\nZweites Konzert"));
	}

	private static void saveEvent(String id, String title, long from, long to, int weekdays) {
		EventItem e = new EventItem();
		e.setKey(id);
		e.setTitle(title);
		e.setStartDate(new Date(from));
		e.setEndDate(new Date(to));
		e.setFlags(weekdays);
		app().saveNode(e);
	}

	/** The day window: from the day's midnight to its last second, recomputed when the day has passed. */
	@Test
	public void dayQueryWindowIsRecomputed() {
		startWithEvents();
		EventsConfigItem config = (EventsConfigItem) app().getNode(app().getUserConfig().getEventsConfigId(), MessageType.EventsConfig);
		unnamed.ListQuery days = (unnamed.ListQuery) app().getNode(config.getCalendarQueriesListId(), MessageType.QueryList);
		unnamed.QueryEventAdapter adapter = new unnamed.QueryEventAdapter(null, app(), days);
		EventQuery inTwoDays = adapter.getEventAt(2);
		Date start = Date.from(LocalDate.now().plusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant());
		assertFalse(adapter.updateDates(inTwoDays));
		inTwoDays.setStartDate(new Date(start.getTime() - 86400000L));
		assertTrue(adapter.updateDates(inTwoDays));
		assertEquals(start, inTwoDays.getStartDate());
		Date next = Date.from(LocalDate.now().plusDays(3).atStartOfDay(ZoneId.systemDefault()).toInstant());
		assertEquals(new Date(next.getTime() - 1000), inTwoDays.getEndDate());
	}

	/** Submitting: the Facebook tabs 1 and 2 send to the server, which answers on the result line. */
	@Test
	public void submitFacebookEventAndOrganizer() throws InterruptedException {
		startWithEvents();
		ActivityEventsAdd add = Robolectric.buildActivity(ActivityEventsAdd.class).setup().get();
		TabHost tabs = (TabHost) add.findViewById(R.id.activity_eventsadd_tab);
		String id = String.valueOf(100000000L + System.nanoTime() % 899999999L);

		tabs.setCurrentTab(1);
		submit(add, R.id.activity_eventsadd_fbevent_input, R.id.activity_eventsadd_fbevent_exec, id);
		assertEquals("Die Veranstaltung wurde übermittelt. Die Darstellung kann um einige Stunden verzögert sein.",
				result(add, R.id.activity_eventsadd_fbevent_result, "übermittelt"));
		submit(add, R.id.activity_eventsadd_fbevent_input, R.id.activity_eventsadd_fbevent_exec, "https://www.facebook.com/events/" + id);
		assertEquals("Die Veranstaltung " + id + " ist bereits vorgemerkt.", result(add, R.id.activity_eventsadd_fbevent_result, "vorgemerkt"));
		submit(add, R.id.activity_eventsadd_fbevent_input, R.id.activity_eventsadd_fbevent_exec, "morgen");
		assertEquals("Keine gültige Facebook-Veranstaltung: morgen", result(add, R.id.activity_eventsadd_fbevent_result, "gültige"));

		tabs.setCurrentTab(2);
		submit(add, R.id.activity_eventsadd_fbvendor_input, R.id.activity_eventsadd_fbvendor_exec, "kellerbar" + id);
		assertTrue(result(add, R.id.activity_eventsadd_fbvendor_result, "übermittelt").startsWith("Der Veranstalter wurde übermittelt."));

		// the other tabs send nothing; blank input neither
		tabs.setCurrentTab(0);
		add.findViewById(R.id.activity_eventsadd_fbevent_exec).performClick();
		tabs.setCurrentTab(1);
		submit(add, R.id.activity_eventsadd_fbevent_input, R.id.activity_eventsadd_fbevent_exec, "  ");
		assertTrue(((EditText) add.findViewById(R.id.activity_eventsadd_fbevent_input)).isEnabled());
		assertNull(ShadowToast.getLatestToast());
	}

	private static void submit(ActivityEventsAdd add, int input, int exec, String text) {
		((EditText) add.findViewById(input)).setText(text);
		add.findViewById(exec).performClick();
	}

	private static String result(final ActivityEventsAdd add, final int id, final String part) throws InterruptedException {
		final TextView view = (TextView) add.findViewById(id);
		// the answer comes with a sync, which may first wait out the sync thread's 15 s nap: the
		// looper runs without moving its clock, so the task's 20 s wait for the answer does not end early
		for (int i = 0; !view.getText().toString().contains(part); i++) {
			assertTrue("the server's answer", i < 1200);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(((EditText) ((View) view.getParent()).findViewById(id == R.id.activity_eventsadd_fbevent_result
				? R.id.activity_eventsadd_fbevent_input : R.id.activity_eventsadd_fbvendor_input)).isEnabled());
		return view.getText().toString();
	}
}
