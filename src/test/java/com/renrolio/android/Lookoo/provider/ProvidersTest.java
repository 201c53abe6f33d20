package com.renrolio.android.Lookoo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two providers serve files of the app's files directory and nothing outside it. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final File files = RuntimeEnvironment.getApplication().getFilesDir();

	/** The camera writes a new file inside; paths leaving the directory are refused; png/jpeg types. */
	@Test
	public void cameraProviderOpensInsideOnly() throws Exception {
		Uri inside = Uri.withAppendedPath(CameraImageContentProvider.CONTENT_URI, "shot.jpg");
		try (OutputStream out = resolver.openOutputStream(inside)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		assertEquals(3, new File(files, "shot.jpg").length());
		refused(Uri.parse(CameraImageContentProvider.CONTENT_URI + "/../shared_prefs/lookoo.xml"), "rw");
		refused(CameraImageContentProvider.CONTENT_URI, "rw");
		assertEquals("image/jpeg", resolver.getType(inside));
		assertEquals("image/png", resolver.getType(Uri.withAppendedPath(CameraImageContentProvider.CONTENT_URI, "a.png")));
		assertNull(resolver.query(inside, null, null, null, null));
	}

	/** The update file is served read-only from the files directory; missing or outside files are refused. */
	@Test
	public void updaterProviderServesTheUpdateFile() throws Exception {
		try (OutputStream out = new FileOutputStream(new File(files, "LOOKOO.apk"))) {
			out.write(new byte[] { 'P', 'K' });
		}
		Uri apk = Uri.withAppendedPath(ApkUpdaterContentProvider.CONTENT_URI, "LOOKOO.apk");
		try (InputStream in = resolver.openInputStream(apk)) {
			assertEquals('P', in.read());
		}
		assertEquals("application/vnd.android.package-archive", resolver.getType(apk));
		refused(Uri.withAppendedPath(ApkUpdaterContentProvider.CONTENT_URI, "missing.apk"), "r");
		refused(Uri.parse(ApkUpdaterContentProvider.CONTENT_URI + "/../shared_prefs/lookoo.xml"), "r");
		assertTrue(new File(files, "LOOKOO.apk").isFile());
	}

	private void refused(Uri uri, String mode) {
		try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, mode)) {
			fail("opened " + uri);
		} catch (FileNotFoundException expected) {
			// refused
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
