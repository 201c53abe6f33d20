package com.renrolio.android.Lookoo.modules.users;

import static com.renrolio.android.Lookoo.LookooTestSupport.app;
import static com.renrolio.android.Lookoo.LookooTestSupport.content;
import static com.renrolio.android.Lookoo.LookooTestSupport.visibleTexts;
import static com.renrolio.android.Lookoo.LookooTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrolio.android.Lookoo.Lookoo;
import com.renrolio.android.Lookoo.LookooTestSupport;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.ShowUserIntent;
import com.renrolio.android.Lookoo.modules.location.ActivityLocationManager;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceInfo;
import unnamed.ListQuery;
import unnamed.MessageType;
import unnamed.Relation;
import unnamed.RelationCause;
import unnamed.RelationList;
import unnamed.RelationType;
import unnamed.UsersConfig;
import unnamed.UserQuery;
import unnamed.UsersEntry;

/** The Users row, the relation lists, the user search and its editor, against stubs/. */
@RunWith(RobolectricTestRunner.class)
public class UsersJobsTest {

	/** The row's subtitle follows the server's counts; the row and its sub-icons open the pages. */
	@Test
	public void usersRowShowsCountsAndOpensPages() {
		final Lookoo activity = LookooTestSupport.startLookoo();
		waitFor("the users count", () -> subtitle(activity).matches("\\d+ aktive Benutzer"));
		tapRow(activity);
		waitFor("the search page", () -> content(activity) instanceof FragmentQueryUsers);
		Class<?>[] pages = { FragmentMeFavUsers.class, FragmentMeLikeUsers.class, FragmentMeLoveUsers.class, null,
				FragmentQueryUsers.class, FragmentUserLikeMe.class, FragmentUserLoveMe.class };
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == null)
				continue;
			((ViewGroup) row(activity).findViewById(R.id.drawer_entry_submenu)).getChildAt(i).performClick();
			final Class<?> page = pages[i];
			waitFor(page.getSimpleName(), () -> page.isInstance(content(activity)));
		}
		locate(52.52, 13.40);
		waitFor("the counts near me", () -> subtitle(activity).matches("\\d+ in 20km, \\d+ in 50km"));
	}

	/** Each list shows its empty text; a favourite appears in the favourites, a tap opens her, the row opens the favourites. */
	@Test
	public void relationListsShowEmptyTextThenTheFavourite() {
		final Lookoo activity = LookooTestSupport.startLookoo();
		int[] empty = { R.string.list_me_favorite_user_empty, R.string.list_me_like_user_empty, R.string.list_me_love_user_empty, 0, 0,
				R.string.list_user_like_me_empty, R.string.list_user_love_me_empty };
		tapRow(activity);
		for (int i = 0; i < empty.length; i++) {
			if (empty[i] == 0)
				continue;
			((ViewGroup) row(activity).findViewById(R.id.drawer_entry_submenu)).getChildAt(i).performClick();
			final String text = activity.getString(empty[i]);
			waitFor(text, () -> content(activity).getView() != null && visibleTexts(content(activity).getView()).contains(text));
		}
		// what the profile's favourite toggle saves
		RelationList favourites = (RelationList) app().getNode(app().getUserConfig().getFavoritesId(), MessageType.Relations);
		Relation anna = new Relation(RelationType.UserRelatesUser, RelationCause.Favorite);
		anna.setFromId(app().getUserConfig().getId());
		anna.setToId("s-user-anna");
		anna.setTimestamp(new Date());
		favourites.add(anna);
		app().saveNode(favourites);
		tapRow(activity);
		waitFor("Anna in the favourites", () -> content(activity) instanceof FragmentMeFavUsers && shows(content(activity).getView(), "Anna"));
		clickRowWith(content(activity).getView(), "Anna");
		assertEquals("s-user-anna", shownUser());
	}

	/** Without coordinates the location manager opens; a picked query is saved, pending, then lists the users found. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void searchQueryIsSavedAndShowsUsers() {
		final Lookoo activity = LookooTestSupport.startLookoo();
		tapRow(activity);
		waitFor("the search page", () -> content(activity) instanceof FragmentQueryUsers);
		final Spinner spinner = querySpinner(activity);
		assertEquals("Zuletzt online", ((UserQuery) spinner.getAdapter().getItem(1)).getQueryName());
		waitFor("the location manager", () -> {
			Intent next = shadowOf(activity).getNextStartedActivity();
			return next != null && ActivityLocationManager.class.getName().equals(next.getComponent().getClassName());
		});
		locate(52.52, 13.40);
		UserQuery query = pick(spinner, 1);
		assertTrue(query.getLastRead() != null);
		View page = content(activity).getView();
		// ordered by last login: Anna was online an hour ago
		waitFor("the users found", () -> page.findViewById(R.id.queryresult_frame_list).isShown() && shows(page, "Anna"));
		// her photo, fetched from the image server, is drawn in her row instead of the placeholder
		final Drawable placeholder = activity.getDrawable(R.drawable.social_person);
		waitFor("Anna's photo", () -> {
			Drawable d = ((ImageView) rowWith(page, "Anna").findViewById(R.id.view_user_photo)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null && d.getConstantState() != placeholder.getConstantState();
		});
		clickRowWith(page, "Anna");
		assertEquals("s-user-anna", shownUser());
	}

	/** Search rule: a query is saved again only when it has no result, is older than 20 minutes or a newer fix exists. */
	@Test
	public void queryIsReloadedOnlyWhenOutdated() {
		final Lookoo activity = LookooTestSupport.startLookoo();
		locate(52.52, 13.40);
		tapRow(activity);
		waitFor("the search page", () -> content(activity) instanceof FragmentQueryUsers);
		Spinner spinner = querySpinner(activity);
		final UserQuery query = pick(spinner, 1);
		waitFor("the result", () -> query(query.getId()).getResult() != null);
		Date read = query(query.getId()).getLastRead();
		pick(spinner, 0);
		assertEquals(read, pick(spinner, 1).getLastRead());
		query(query.getId()).setLastRead(new Date(System.currentTimeMillis() - 21 * 60000L));
		pick(spinner, 0);
		assertTrue(pick(spinner, 1).getLastRead().getTime() > System.currentTimeMillis() - 60000L);
		read = query(query.getId()).getLastRead();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app().markLocationFix(5);
		pick(spinner, 0);
		assertTrue(pick(spinner, 1).getLastRead().after(read));
	}

	/** The edited search is saved with its result cleared and runs on the server; cancel asks, discards and leaves. */
	@Test
	public void editedQueryIsSavedAndCancelAsks() {
		LookooTestSupport.startLookoo();
		final String id = firstQuery().getId();
		ActivityQueryUser editor = editor(id);
		((EditText) editor.findViewById(R.id.fragment_queryuser_queryname)).setText("Ben gesucht");
		slide(editor, 143);
		((Spinner) editor.findViewById(R.id.fragment_queryuser_orderby)).setSelection(1);
		((EditText) editor.findViewById(R.id.fragment_queryuser_nickname_text)).setText("ben");
		((EditText) editor.findViewById(R.id.fragment_queryuser_heightfrom_text)).setText("180 cm");
		shadowOf(editor).clickMenuItem(R.id.menu_queryuser_save);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		UserQuery saved = query(id);
		assertEquals("Ben gesucht", saved.getQueryName());
		assertEquals(140, saved.getMaxDistance(), 0);
		assertEquals("login", saved.getKeyword());
		assertEquals("ben", saved.getNickname());
		assertEquals(180, saved.getHeightFrom(), 0);
		waitFor("the server's result", () -> query(id).getResult() != null);

		editor = editor(id);
		assertEquals("Ben gesucht", ((EditText) editor.findViewById(R.id.fragment_queryuser_queryname)).getText().toString());
		assertEquals("140 km", ((TextView) editor.findViewById(R.id.fragment_queryuser_distance_text)).getText().toString());
		shadowOf(editor).clickMenuItem(R.id.menu_queryuser_cancel);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alle Änderungen der Suchanfrage verwerfen?", shadowOf(dialog).getMessage().toString());
		((EditText) editor.findViewById(R.id.fragment_queryuser_queryname)).setText("verworfen");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ben gesucht", query(id).getQueryName());
		assertFalse(shadowOf(editor).getResultCode() == Activity.RESULT_OK);
		assertTrue(editor.isFinishing());
	}

	/** A search name and nickname typed with '&' and '<' come back as typed when the search is edited again (the stand-in server sends '<' back as '‹'). */
	@Test
	public void typedSearchNameWithAmpersandAndAngleBracketComesBack() {
		LookooTestSupport.startLookoo();
		final String id = firstQuery().getId();
		ActivityQueryUser editor = editor(id);
		((EditText) editor.findViewById(R.id.fragment_queryuser_queryname)).setText("Ben & Co <3");
		((EditText) editor.findViewById(R.id.fragment_queryuser_nickname_text)).setText("<ben>");
		shadowOf(editor).clickMenuItem(R.id.menu_queryuser_save);
		waitFor("the server's result", () -> query(id).getResult() != null);
		editor = editor(id);
		assertEquals("Ben & Co ‹3", ((EditText) editor.findViewById(R.id.fragment_queryuser_queryname)).getText().toString());
		assertEquals("‹ben>", ((EditText) editor.findViewById(R.id.fragment_queryuser_nickname_text)).getText().toString());
	}

	/** A search whose stored query cannot be read closes its editor with a notice. */
	@Test
	public void unreadableSearchClosesTheEditor() {
		LookooTestSupport.startLookoo();
		ActivityQueryUser editor = editor("s-query-gone");
		assertEquals("Kann Suchanfrage nicht laden.", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
	}

	/** Editor rule: the distance is shown and stored in tens from 10 to 200 km. */
	@Test
	public void distanceIsRoundedToTens() {
		LookooTestSupport.startLookoo();
		UserQuery query = firstQuery();
		query.setMaxDistance(350);
		ActivityQueryUser editor = editor(query.getId());
		assertEquals("200 km", ((TextView) editor.findViewById(R.id.fragment_queryuser_distance_text)).getText().toString());
		slide(editor, 14);
		assertEquals("10 km", ((TextView) editor.findViewById(R.id.fragment_queryuser_distance_text)).getText().toString());
		slide(editor, 15);
		assertEquals(20, ((SeekBar) editor.findViewById(R.id.fragment_queryuser_distance_slider)).getProgress());
		slide(editor, 3);
		shadowOf(editor).clickMenuItem(R.id.menu_queryuser_save);
		assertEquals(10, query(query.getId()).getMaxDistance(), 0);
	}

	/** Row rule: counts near 20 km (with the 50 km count, even 0) win over the total; no counts, no subtitle. */
	@Test
	public void subtitleChoice() {
		UsersEntry entry = new UsersEntry(app(), 0, "Benutzer");
		UsersConfig counts = new UsersConfig();
		entry.setUsersConfig(counts);
		assertNull(entry.getSubtitle());
		counts.setUsersTotalCount(15);
		entry.setUsersConfig(counts);
		assertEquals("15 aktive Benutzer", entry.getSubtitle());
		counts.setUsersNear20Count(4);
		entry.setUsersConfig(counts);
		assertEquals("4 in 20km, 0 in 50km", entry.getSubtitle());
	}

	private static View row(Lookoo activity) {
		ListView rows = (ListView) activity.findViewById(R.id.fragment_drawer_menu_list);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 4000);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (visibleTexts(rows.getChildAt(i)).startsWith(activity.getString(R.string.activity_users_button)))
				return rows.getChildAt(i);
		return null;
	}

	private static String subtitle(Lookoo activity) {
		View row = row(activity);
		return row == null ? "" : ((TextView) row.findViewById(R.id.drawer_entry_subtitle_text)).getText().toString();
	}

	private static void tapRow(Lookoo activity) {
		waitFor("the users row", () -> row(activity) != null);
		ListView rows = (ListView) activity.findViewById(R.id.fragment_drawer_menu_list);
		View row = row(activity);
		int at = rows.indexOfChild(row) + rows.getFirstVisiblePosition();
		rows.performItemClick(row, at, rows.getItemIdAtPosition(at));
	}

	/** The location a person sets in the location manager, pushed to the server. */
	private static void locate(double lat, double lng) {
		DeviceInfo device = app().getDeviceConfig();
		device.setLocationLatitude(lat);
		device.setLocationLongitude(lng);
		app().saveDeviceInfo(device);
		app().pushDeviceConfig();
	}

	private static Spinner querySpinner(Lookoo activity) {
		final Spinner[] found = new Spinner[1];
		waitFor("the query spinner", () -> (found[0] = (Spinner) activity.getWindow().getDecorView().findViewById(R.id.menu_users_searchquery)) != null && found[0].getCount() > 1);
		return found[0];
	}

	/** A person picks the query at that position; returns the stored query. */
	private static UserQuery pick(Spinner spinner, int position) {
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return query(((UserQuery) spinner.getAdapter().getItem(position)).getId());
	}

	private static UserQuery query(String id) {
		return (UserQuery) app().getNode(id, MessageType.QueryUser);
	}

	private static UserQuery firstQuery() {
		final UsersConfig users = (UsersConfig) app().getNode(app().getUserConfig().getUsersConfigId(), MessageType.UsersConfig);
		ListQuery list = (ListQuery) app().getNode(users.getUserQueriesListId(), MessageType.QueryList);
		return query(list.get(0).getName());
	}

	private static ActivityQueryUser editor(String queryId) {
		return Robolectric.buildActivity(ActivityQueryUser.class, new Intent().putExtra("ParamQueryUserNode5618143", queryId)).setup().get();
	}

	/** Drags the distance slider to that value and lets go. */
	private static void slide(Activity editor, int km) {
		SeekBar slider = (SeekBar) editor.findViewById(R.id.fragment_queryuser_distance_slider);
		slider.setProgress(km);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
	}

	/** The page shows a line with just that text (a nickname). */
	private static boolean shows(View page, String text) {
		return ("\n" + visibleTexts(page)).contains("\n" + text + "\n");
	}

	private static void clickRowWith(View page, String text) {
		shadowOf(app()).clearBroadcastIntents();
		rowWith(page, text).performClick();
	}

	private static View rowWith(View page, String text) {
		ViewGroup list = (ViewGroup) page.findViewById(R.id.queryresult_listview);
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text))
				return list.getChildAt(i);
		return null;
	}

	private static String shownUser() {
		for (Intent intent : shadowOf(app()).getBroadcastIntents())
			if (ShowUserIntent.ACTION.equals(intent.getAction()))
				return ShowUserIntent.getUserConfigId(intent);
		return null;
	}
}
