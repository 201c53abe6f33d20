package com.renrolio.android.Lookoo.modules;

import static com.renrolio.android.Lookoo.LookooTestSupport.app;
import static com.renrolio.android.Lookoo.LookooTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.modules.coupons.CouponsTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.GalleryImageFetcher;
import unnamed.ImageItem;
import unnamed.NodeFiler;

/** Image zoom and the gallery pick. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageZoomTest {

	/** A photo tap shows the stored image with the caption in the title, and again when the node changes. */
	@Test
	public void zoomShowsStoredImageAndReloadsOnChange() throws Exception {
		Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
		ImageItem image = store("s-img-zoom1", 320, 200);
		assertEquals(2825, ActivityImageZoom.startForImage(profile, image.getText(), "Anna"));
		Intent started = shadowOf(profile).getNextStartedActivityForResult().intent;
		ActivityImageZoom zoom = Robolectric.buildActivity(ActivityImageZoom.class, started).setup().get();
		assertEquals("Bild · Anna", zoom.getTitle().toString());
		final ImageView view = (ImageView) zoom.findViewById(R.id.activity_imagezoom_image);
		waitFor("the stored image", () -> CouponsTest.width(view.getDrawable()) == 320);

		store("s-img-zoom1", 240, 200);
		waitFor("the changed image", () -> CouponsTest.width(view.getDrawable()) == 240);
	}

	/** The gallery picker refuses without a camera; with one, the pick lands as a file in the app's files. */
	@Test
	public void galleryPickLandsInFiles() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GalleryImageFetcher fetcher = new GalleryImageFetcher(activity, app().getLogger(), "picked.jpg");
		fetcher.fetchImage();
		assertEquals("Keine Kamera gefunden.", ShadowToast.getTextOfLatestToast());

		PhotoApps.installCamera();
		PhotoApps.installGallery();
		fetcher.fetchImage();
		Intent result = PhotoApps.answerGallery(activity, 90, 50);
		File file = fetcher.onActivityResult(45251, Activity.RESULT_OK, result);
		assertEquals(new File(activity.getFilesDir(), "picked.jpg"), file);
		assertEquals(90, android.graphics.BitmapFactory.decodeFile(file.getPath()).getWidth());
	}

	/** A pick the gallery can no longer open gives no file instead of a crash. */
	@Test
	public void unreadableGalleryPickGivesNoFile() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GalleryImageFetcher fetcher = new GalleryImageFetcher(activity, app().getLogger(), "picked.jpg");
		PhotoApps.installCamera();
		PhotoApps.installGallery();
		fetcher.fetchImage();
		Intent result = PhotoApps.answerGallery(activity, 90, 50);
		new File(activity.getCacheDir(), "gallery.jpg").delete();
		assertNull(fetcher.onActivityResult(45251, Activity.RESULT_OK, result));
	}

	/** An image node with a width x height JPEG in the store, as the downloader leaves it. */
	private static ImageItem store(String key, int width, int height) throws Exception {
		ImageItem image = new ImageItem();
		image.setKey(key);
		image.setExtension("jpg");
		image.setReferNodeId("Anna");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		PhotoApps.writeJpeg(jpeg, width, height);
		NodeFiler.copyToFile(new ByteArrayInputStream(jpeg.toByteArray()), new File(app().getFileStore().dirFor(image), image.getFileName()));
		app().commitNode(image);
		return image;
	}
}
