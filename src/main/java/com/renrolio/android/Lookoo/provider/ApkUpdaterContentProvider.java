/*
 * Binds the library's APK update provider to this app's content URI and keeps update files in the
 * app's private files directory.
 */
package com.renrolio.android.Lookoo.provider;

import android.net.Uri;

import com.renrolio.android.lib.net.updater.ApkUpdateContentProvider;

import java.io.File;

public class ApkUpdaterContentProvider extends ApkUpdateContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.renrolio.android.lookoo.updater");

	public ApkUpdaterContentProvider() {
		super(CONTENT_URI);
	}

	@Override
	public File getUpdateDir() {
		return getContext().getFilesDir();
	}

}
