/*
 * Binds the library's camera image provider to this app's content URI and stores captured images
 * in the app's private files directory.
 */
package com.renrolio.android.Lookoo.provider;

import android.net.Uri;

import java.io.File;

public class CameraImageContentProvider extends com.renrolio.android.lib.image.camera.CameraImageContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.renrolio.android.lookoo.camera");

	public CameraImageContentProvider() {
		super(CONTENT_URI);
	}

	@Override
	public File getCaptureDirectory() {
		return getContext().getFilesDir();
	}

}
