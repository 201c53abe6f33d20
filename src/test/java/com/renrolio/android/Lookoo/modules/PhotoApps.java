package com.renrolio.android.Lookoo.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Test stand-in (tests only) for the host's camera and gallery apps: they answer the app's intents with a picture, as those apps would. */
public final class PhotoApps {

	private PhotoApps() {
	}

	/** A device with a camera and a camera app. */
	public static void installCamera() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
		shadowOf(pm).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(camera, filter);
	}

	/** A gallery app for ACTION_PICK image/*. */
	public static void installGallery() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
		shadowOf(pm).addActivityIfNotPresent(gallery);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PICK, "image/*");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(gallery, filter);
	}

	/** A width x height JPEG. */
	public static void writeJpeg(OutputStream out, int width, int height) throws IOException {
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The camera app takes a width x height picture, stored turned by EXIF orientation 6 (90°), into EXTRA_OUTPUT. */
	public static void answerCamera(Activity activity, int width, int height) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		writeJpeg(new FileOutputStream(shot), width, height);
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			out.write(Files.readAllBytes(shot.toPath()));
		}
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
	}

	/** The gallery app returns a width x height picture of its own; gives the result. */
	public static Intent answerGallery(Activity activity, int width, int height) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Robolectric.setupContentProvider(Gallery.class, "org.example.gallery");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		writeJpeg(new FileOutputStream(picture), width, height);
		Intent result = new Intent().setData(Uri.parse("content://org.example.gallery/gallery.jpg"));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		return result;
	}

	/** The gallery's provider: one row with the orientation, and the picture file. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 0 });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
