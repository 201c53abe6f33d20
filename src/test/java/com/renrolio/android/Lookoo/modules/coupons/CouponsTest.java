package com.renrolio.android.Lookoo.modules.coupons;

import static com.renrolio.android.Lookoo.LookooTestSupport.app;
import static com.renrolio.android.Lookoo.LookooTestSupport.content;
import static com.renrolio.android.Lookoo.LookooTestSupport.visibleTexts;
import static com.renrolio.android.Lookoo.LookooTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NavUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrolio.android.Lookoo.Lookoo;
import com.renrolio.android.Lookoo.LookooTestSupport;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.modules.PhotoApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.MessageType;
import unnamed.Node;
import unnamed.NodeList;
import unnamed.SyncEngine;
import unnamed.UserConfig;

/** The Coupons page and the coupon editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponsTest {

	/** The drawer's Coupons row opens the coupons page. */
	@Test
	public void couponsRowOpensCouponsPage() {
		final Lookoo activity = LookooTestSupport.startLookoo();
		ListView rows = (ListView) activity.findViewById(R.id.fragment_drawer_menu_list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (visibleTexts(rows.getChildAt(i)).startsWith("Coupons")) {
				rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
			}
		}
		waitFor("the coupons page", () -> content(activity) instanceof FragmentCoupons);
		assertNotNull(content(activity).getView());
		assertEquals("Coupons", ((FragmentCoupons) content(activity)).getTitle());
	}

	/** A photo from the gallery is shown, Save stores the coupon and the server acks it. */
	@Test
	public void pickedPhotoIsShownAndSavedCouponIsSynced() throws Exception {
		LookooTestSupport.startLookoo();
		ActivityCouponEdit editor = Robolectric.buildActivity(ActivityCouponEdit.class,
				new Intent().putExtra("ParamUserObj3489527", app().getUserConfig().getText())).setup().get();
		final ImageView photo = (ImageView) editor.findViewById(R.id.fragment_couponedit_photo);
		editor.findViewById(R.id.fragment_couponedit_image_gallery).performClick();
		PhotoApps.answerGallery(editor, 130, 70);
		waitFor("the picked photo", () -> width(photo.getDrawable()) == 130);

		shadowOf(editor).clickMenuItem(R.id.menu_couponedit_save);
		assertTrue(editor.isFinishing());
		FragmentCouponEdit fragment = (FragmentCouponEdit) editor.getSupportFragmentManager().findFragmentById(R.id.activity_couponedit_fragment);
		final String key = fragment.getCoupon().getKey();
		assertTrue(app().getNode(key, MessageType.UserConfig) instanceof UserConfig);
		waitFor("the server's ack", () -> acked(key));
	}

	/** Back and cancel ask first: "Behalten" stays, "Verwerfen" goes up to Lookoo. */
	@Test
	public void leavingAsksBeforeDiscarding() {
		LookooTestSupport.startLookoo();
		ActivityCouponEdit editor = Robolectric.buildActivity(ActivityCouponEdit.class, new Intent()).setup().get();
		editor.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Alle Änderungen der Coupondaten verwerfen?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing() || editor.isFinishing());
		shadowOf(editor).clickMenuItem(R.id.menu_couponedit_cancel);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(Lookoo.class.getName(), NavUtils.getParentActivityIntent(editor).getComponent().getClassName());
	}

	public static int width(Drawable drawable) {
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
				? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	/** The node is in the sync table and the server has acked it. */
	public static boolean acked(String id) {
		SyncEngine engine = ReflectionHelpers.getField(app(), "syncEngine");
		NodeList unsynced = engine.getSyncNodes().findUnsynced();
		for (Node node : unsynced == null ? new NodeList() : unsynced) {
			if (id.equals(node.getNodeId())) {
				return false;
			}
		}
		return engine.getSyncNodes().findByNodeId(id) != null;
	}
}
