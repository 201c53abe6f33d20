package com.renrolio.android.Lookoo.modules.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.RatingBar;
import com.renrolio.android.Lookoo.modules.PhotoApps;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.robolectric.shadows.ShadowAlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrolio.android.Lookoo.Lookoo;
import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.LookooTestSupport;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.ShowDialogToUserIntent;
import com.renrolio.android.Lookoo.intents.ShowUserIntent;
import com.renrolio.android.Lookoo.intents.SystemSearchKeywordIntent;
import com.renrolio.android.Lookoo.modules.ActivityImageZoom;
import com.renrolio.android.Lookoo.modules.users.ActivityUser;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.MessageType;
import unnamed.ImageItem;
import unnamed.PersonalsData;
import unnamed.Relation;
import unnamed.RelationCause;
import unnamed.RelationList;
import unnamed.RelationType;
import unnamed.UserConfig;

/** Profile jobs from the program's start against the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	private LookooApplication app;
	private Lookoo lookoo;
	private UserConfig me;

	@Before
	public void start() throws Exception {
		lookoo = LookooTestSupport.startLookoo();
		app = LookooTestSupport.app();
		idleUntil(() -> app.getUserConfig().getFavoritesId() != null && app.getUserConfig().getFavoritesId() != null
				&& app.getNode(app.getUserConfig().getFavoritesId(), MessageType.Relations) != null
				&& content(lookoo) instanceof FragmentProfile);
		me = app.getUserConfig();
	}

	private static void idleUntil(Callable<Boolean> done) {
		LookooTestSupport.waitFor("the profile's nodes", done);
	}

	private static Fragment content(Lookoo a) {
		return LookooTestSupport.content(a);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private RelationList list(String id) {
		return (RelationList) app.getNode(id, MessageType.Relations);
	}

	/** The options menu as the action bar builds it, with the fragments' items. */
	private static Menu menu(Activity a) {
		Menu m = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		return m;
	}

	private int icon(Menu menu, int id) {
		return shadowOf(menu.findItem(id).getIcon()).getCreatedFromResId();
	}

	/** Searches for Anna as a user types it, then taps her row: her profile opens. */
	private ActivityUser openAnna() throws Exception {
		lookoo.sendBroadcast(new SystemSearchKeywordIntent("Anna"));
		idleUntil(() -> app.getNode("s-user-anna", MessageType.UserConfig) != null);
		shadowOf(lookoo).getNextStartedActivity();
		lookoo.sendBroadcast(new ShowUserIntent("s-user-anna"));
		shadowOf(Looper.getMainLooper()).idle();
		return next(lookoo, ActivityUser.class);
	}

	@Test
	public void ownProfileIsTheStartPageAndOffersEdit() throws Exception {
		View page = content(lookoo).getView();
		assertNotNull(page.findViewById(R.id.view_user_nickname));
		Menu menu = menu(lookoo);
		assertTrue(menu.findItem(R.id.menu_profile_edit).isVisible());
		assertFalse(menu.findItem(R.id.menu_profile_message).isVisible());
		assertFalse(menu.findItem(R.id.menu_profile_personlove).isVisible());
		shadowOf(lookoo).clickMenuItem(R.id.menu_profile_edit);
		Intent edit = shadowOf(lookoo).getNextStartedActivity();
		assertEquals(ActivityProfileEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals(me.getId(), edit.getStringExtra("ParamUserConfigNode3489527"));
	}

	@Test
	public void otherProfileTogglesRelationsAndOpensTheDialog() throws Exception {
		ActivityUser user = openAnna();
		TextView nick = (TextView) user.findViewById(R.id.view_user_nickname);
		assertEquals("Anna", nick.getText().toString());
		Menu menu = menu(user);
		assertFalse(menu.findItem(R.id.menu_profile_edit).isVisible());
		assertEquals(R.drawable.actionbar_favorite_off, icon(menu, R.id.menu_profile_personfavorite));

		shadowOf(user).clickMenuItem(R.id.menu_profile_personfavorite);
		shadowOf(user).clickMenuItem(R.id.menu_profile_personlike);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RelationCause.Favorite, list(me.getFavoritesId()).findRelation("s-user-anna").getCause());
		assertEquals(RelationCause.Like, list(me.getLikedUsersId()).findRelation("s-user-anna").getCause());
		menu = menu(user);
		assertEquals(R.drawable.actionbar_favorite_on, icon(menu, R.id.menu_profile_personfavorite));
		assertEquals(R.drawable.actionbar_like_on, icon(menu, R.id.menu_profile_personlike));

		shadowOf(user).clickMenuItem(R.id.menu_profile_personfavorite);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(list(me.getFavoritesId()).findRelation("s-user-anna"));
		assertEquals(R.drawable.actionbar_favorite_off, icon(menu(user), R.id.menu_profile_personfavorite));

		shadowOf(user).clickMenuItem(R.id.menu_profile_message);
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(ShowDialogToUserIntent.ACTION, sent.getAction());
		user.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(user).getResultCode());
	}

	private void loveAt(long ageMillis) {
		RelationList loves = list(me.getLovedUsersId());
		loves.clear();
		Relation r = new Relation();
		r.setFromId(me.getId());
		r.setToId("s-user-ben");
		r.setType(RelationType.UserRelatesUser);
		r.setCause(RelationCause.Love);
		r.setTimestamp(new Date(System.currentTimeMillis() - ageMillis));
		loves.add(r);
		app.saveNode(loves);
	}

	@Test
	public void secondLoveWithinFiveDaysIsRefused() throws Exception {
		ActivityUser user = openAnna();
		loveAt(4 * 86400000L);
		shadowOf(user).clickMenuItem(R.id.menu_profile_personlove);
		assertEquals(user.getString(R.string.relations_me_love_user_oneonly), ShadowToast.getTextOfLatestToast());
		assertNull(list(me.getLovedUsersId()).findRelation("s-user-anna"));

		loveAt(5 * 86400000L + 60000);
		shadowOf(user).clickMenuItem(R.id.menu_profile_personlove);
		assertEquals(RelationCause.Love, list(me.getLovedUsersId()).findRelation("s-user-anna").getCause());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.actionbar_love_on, icon(menu(user), R.id.menu_profile_personlove));
	}

	@Test
	public void profileItemsStartTheirActions() throws Exception {
		PersonalsData mine = (PersonalsData) app.getNode(me.getPersonalsId(), MessageType.Personals);
		mine.setTel("0171 / 555-123");
		mine.setEmail("ich@example.org");
		mine.setWeb("www.example.org");
		app.saveNode(mine);
		shadowOf(Looper.getMainLooper()).idle();
		View page = content(lookoo).getView();
		page.findViewById(R.id.view_user_phone).performClick();
		assertEquals("tel:0171555123", shadowOf(lookoo).getNextStartedActivity().getData().toString());
		page.findViewById(R.id.view_user_email).performClick();
		Intent mail = shadowOf(lookoo).getNextStartedActivity();
		assertEquals("message/rfc822", mail.getType());
		assertEquals("ich@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		page.findViewById(R.id.view_user_homepage).performClick();
		assertEquals("http://www.example.org", shadowOf(lookoo).getNextStartedActivity().getData().toString());

		openAnna();
		// once her photo is on the device (fetched from the image server), her profile shows it
		PersonalsData anna = (PersonalsData) app.getNode("s-pers-anna", MessageType.Personals);
		ImageItem photo = (ImageItem) app.getNode(anna.getImageId(), MessageType.Image);
		File file = new File(app.getFileStore().dirFor(photo), photo.getFileName());
		idleUntil(file::exists);
		lookoo.sendBroadcast(new ShowUserIntent("s-user-anna"));
		shadowOf(Looper.getMainLooper()).idle();
		ActivityUser user = next(lookoo, ActivityUser.class);
		user.findViewById(R.id.view_user_photo).performClick();
		assertEquals(ActivityImageZoom.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		user.findViewById(R.id.view_user_ranking).performClick();
		assertEquals(user.getString(R.string.activity_profile_rankinginfo_title) + " 85%",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		((View) user.findViewById(R.id.view_user_contactmodes)).findViewById(R.id.view_user_contactmodes).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private <T extends View> T field(Activity a, int id) {
		return a.findViewById(id);
	}

	@Test
	public void editProfileSavesTheFormAndPhotoToTheServer() throws Exception {
		PhotoApps.installCamera();
		shadowOf(lookoo).clickMenuItem(R.id.menu_profile_edit);
		ActivityProfileEdit edit = next(lookoo, ActivityProfileEdit.class);
		field(edit, R.id.fragment_user_image_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the camera app stores its picture where EXTRA_OUTPUT points: the app's files dir
		Intent shot = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("content://com.renrolio.android.lookoo.camera/lookooprofile.jpg", shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		PhotoApps.writeJpeg(new FileOutputStream(new File(edit.getFilesDir(), "lookooprofile.jpg")), 64, 48);
		shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, new Intent());
		((EditText) field(edit, R.id.fragment_user_nickname_text)).setText("Maxi");
		((EditText) field(edit, R.id.fragment_user_notice_text)).setText("Wandert gern.");
		((EditText) field(edit, R.id.fragment_user_height)).setText("182 cm");
		((EditText) field(edit, R.id.fragment_user_web_text)).setText("maxi.example.org");
		Spinner gender = field(edit, R.id.fragment_user_gender);
		gender.setSelection(((unnamed.SpinnerAdapter2) gender.getAdapter()).positionForId(2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, field(edit, R.id.fragment_user_beardform).getVisibility());
		field(edit, R.id.fragment_user_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
		picker.updateDate(1990, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, field(edit, R.id.fragment_user_birthday_remove).getVisibility());

		shadowOf(edit).clickMenuItem(R.id.menu_profileedit_save);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		final PersonalsData saved = (PersonalsData) app.getNode(me.getPersonalsId(), MessageType.Personals);
		assertEquals("Maxi", saved.getNickname());
		assertEquals("Wandert gern.", saved.getNotice());
		assertEquals(2, saved.getGender());
		assertEquals(182f, saved.getHeight(), 0.01);
		assertEquals("http://maxi.example.org", saved.getWeb());
		assertEquals(90, saved.getBirthday().getYear());
		assertFalse(app.getFileStore().hasDataFile(me.getPersonalsId(), MessageType.Personals));
		assertNotNull(saved.getImageKey());
		// the editor opens again on the saved gender, beard hidden
		shadowOf(lookoo).clickMenuItem(R.id.menu_profile_edit);
		edit = next(lookoo, ActivityProfileEdit.class);
		assertEquals(View.GONE, field(edit, R.id.fragment_user_beardform).getVisibility());
		// the server acknowledges the upload and serves the new photo
		idleUntil(() -> photo(saved.getImageKey()) != null);
		assertEquals((byte) 0xFF, photo(saved.getImageKey())[0]);
	}

	private static byte[] photo(String id) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://img.app.example/" + id + ".jpg").openConnection();
		if (c.getResponseCode() != 200)
			return null;
		byte[] b = new byte[2];
		try (InputStream in = c.getInputStream()) {
			new java.io.DataInputStream(in).readFully(b);
		}
		return b;
	}

	@Test
	public void nicknameAndCancelRules() throws Exception {
		shadowOf(lookoo).clickMenuItem(R.id.menu_profile_edit);
		ActivityProfileEdit edit = next(lookoo, ActivityProfileEdit.class);
		((EditText) field(edit, R.id.fragment_user_nickname_text)).setText("Der LooKoo-Fan");
		shadowOf(edit).clickMenuItem(R.id.menu_profileedit_save);
		assertNull(((PersonalsData) app.getNode(me.getPersonalsId(), MessageType.Personals)).getNickname());

		shadowOf(lookoo).clickMenuItem(R.id.menu_profile_edit);
		edit = next(lookoo, ActivityProfileEdit.class);
		((EditText) field(edit, R.id.fragment_user_nickname_text)).setText("Maxi");
		assertTrue(app.getFileStore().hasDataFile(me.getPersonalsId(), MessageType.Personals));
		edit.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.getFileStore().hasDataFile(me.getPersonalsId(), MessageType.Personals));
		assertNull(((PersonalsData) app.getNode(me.getPersonalsId(), MessageType.Personals)).getNickname());
	}

	@Test
	public void turnedEditorShowsOneForm() throws Exception {
		shadowOf(lookoo).clickMenuItem(R.id.menu_profile_edit);
		Intent start = shadowOf(lookoo).getNextStartedActivity();
		ActivityController<ActivityProfileEdit> edit = Robolectric.buildActivity(ActivityProfileEdit.class, start).setup();
		edit.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, edit.get().getSupportFragmentManager().getFragments().size());
	}

	/** The tree's row with that label, after the list has laid out its rows. */
	private static View row(RecyclerView tree, String label) {
		shadowOf(Looper.getMainLooper()).idle();
		tree.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		tree.layout(0, 0, 480, 4000);
		for (int i = 0; i < tree.getChildCount(); i++)
			if (LookooTestSupport.visibleTexts(tree.getChildAt(i)).startsWith(label))
				return tree.getChildAt(i);
		throw new AssertionError(label + " not in " + LookooTestSupport.visibleTexts(tree));
	}

	@Test
	public void interestRankingInTempModeIsCommittedWithTheProfile() throws Exception {
		shadowOf(lookoo).clickMenuItem(R.id.menu_profile_edit);
		ActivityProfileEdit edit = next(lookoo, ActivityProfileEdit.class);
		field(edit, R.id.fragment_user_interestdata_text).performClick();
		ActivityInterests interests = next(edit, ActivityInterests.class);
		RecyclerView tree = field(interests, R.id.interesttree_listview);
		row(tree, "Sport").findViewById(R.id.fragment_interests_treenodeindicator).performClick();
		row(tree, "Laufen").findViewById(R.id.fragment_screen_me_personals_edit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ranking_on3).performClick();
		// the star shows the ranking at once, and the editor's interests field names it
		ImageView star = row(tree, "Laufen").findViewById(R.id.fragment_screen_me_personals_edit);
		assertEquals(R.drawable.favorite_on3, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertTrue(((TextView) field(edit, R.id.fragment_user_interestdata_text)).getText().toString().contains("Laufen"));
		String favs = me.getFavoriteInterestsId();
		RelationList temp = (RelationList) app.getNodeInMode(favs, MessageType.Relations, LookooApplication.FetchMode.Temp);
		assertEquals(1, temp.size());
		assertEquals(3, temp.iterator().next().getPriority());
		assertEquals(0, list(favs).size());

		shadowOf(edit).clickMenuItem(R.id.menu_profileedit_save);
		assertEquals(3, list(favs).iterator().next().getPriority());
		assertNull(app.getNodeInMode(favs, MessageType.Relations, LookooApplication.FetchMode.Temp));
	}

	@Test
	public void rankingDialogReturnsTheRanking() {
		Intent start = new Intent(app, DialogInterestRanking.class).putExtra("ParamInterestId855722", "s-int-jazz");
		DialogInterestRanking dialog = Robolectric.buildActivity(DialogInterestRanking.class, start).setup().get();
		((RatingBar) dialog.findViewById(R.id.interest_ranking_bar)).setRating(3.5f);
		assertEquals("Sehr wichtig.", ((TextView) dialog.findViewById(R.id.interest_ranking_label)).getText().toString());
		dialog.findViewById(R.id.interest_ranking_ok).performClick();
		Intent result = shadowOf(dialog).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals("s-int-jazz", result.getStringExtra("ParamInterestId855722"));
		assertEquals(4, result.getIntExtra("ParamRanking23519u", -1));
	}
}
