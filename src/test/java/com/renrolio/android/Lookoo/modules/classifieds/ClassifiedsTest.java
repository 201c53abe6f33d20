package com.renrolio.android.Lookoo.modules.classifieds;

import static com.renrolio.android.Lookoo.LookooTestSupport.app;
import static com.renrolio.android.Lookoo.LookooTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.widget.ImageView;

import com.renrolio.android.Lookoo.LookooTestSupport;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.modules.PhotoApps;
import com.renrolio.android.Lookoo.modules.coupons.CouponsTest;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.MessageType;
import unnamed.UserConfig;

/** The classifieds list and the classified editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassifiedsTest {

	/** The list's create item starts the editor for the user. */
	@Test
	public void createItemStartsTheEditor() {
		LookooTestSupport.startLookoo();
		ActivityClassifieds list = Robolectric.buildActivity(ActivityClassifieds.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_classifieds_create);
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(7962, started.requestCode);
		assertEquals(app().getUserConfig().getText(), started.intent.getStringExtra("ParamUserObj3489527"));
		ActivityClassifiedEdit editor = Robolectric.buildActivity(ActivityClassifiedEdit.class, started.intent).setup().get();
		assertTrue(fragment(editor).isAdded());
	}

	/** A camera photo is shown upright, Save stores the classified, the server acks it, the editor closes without a failure toast. */
	@Test
	public void capturedPhotoIsShownAndSavedClassifiedIsSynced() throws Exception {
		PhotoApps.installCamera();
		ActivityClassifiedEdit editor = editor();
		final ImageView photo = (ImageView) editor.findViewById(R.id.fragment_classifiededit_photo);
		editor.findViewById(R.id.fragment_classifiededit_image_camera).performClick();
		PhotoApps.answerCamera(editor, 140, 60);
		waitFor("the captured photo, turned upright", () -> CouponsTest.width(photo.getDrawable()) == 60);

		shadowOf(editor).clickMenuItem(R.id.menu_classifiededit_save);
		final UserConfig classified = fragment(editor).getClassified();
		// the save task gives a new classified its key in the background
		waitFor("the server's ack", () -> classified.getKey() != null && CouponsTest.acked(classified.getKey()));
		final String key = classified.getKey();
		// the server may ack before the task ends; a step queued behind it runs once it has posted its result
		final FutureTask<Object> saved = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(saved);
		waitFor("the save task's end", saved::isDone);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(editor.isFinishing());
		assertTrue(app().getNode(key, MessageType.UserConfig) != null);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** A classified the store refuses keeps the editor open and shows the store's reason. */
	@Test
	public void refusedSaveShowsTheReason() {
		ActivityClassifiedEdit editor = editor();
		// ids ending in '~' have no shard directory in the store
		fragment(editor).getClassified().setId("s-classified~");
		shadowOf(editor).clickMenuItem(R.id.menu_classifiededit_save);
		waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("Kann Änderungen nicht speichern. ") && toast.contains("s-classified~"));
		assertFalse(editor.isFinishing());
	}

	/** Cancel asks; "Verwerfen" goes up to the classifieds list. */
	@Test
	public void cancelAsksThenDiscards() {
		ActivityClassifiedEdit editor = editor();
		shadowOf(editor).clickMenuItem(R.id.menu_classifiededit_cancel);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Alle Änderungen der Kleinanzeige verwerfen?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(ActivityClassifieds.class.getName(), NavUtils.getParentActivityIntent(editor).getComponent().getClassName());
	}

	private static ActivityClassifiedEdit editor() {
		LookooTestSupport.startLookoo();
		return Robolectric.buildActivity(ActivityClassifiedEdit.class,
				new Intent().putExtra("ParamUserObj3489527", app().getUserConfig().getText())).setup().get();
	}

	private static FragmentClassifiedEdit fragment(ActivityClassifiedEdit editor) {
		return (FragmentClassifiedEdit) editor.getSupportFragmentManager().findFragmentById(R.id.activity_classifiededit_fragment);
	}
}
