package com.renrolio.android.lib.net.updater;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves update files from the directory given by getUpdateDir for URIs of the authority passed to
 * the constructor, so an installer can read a downloaded package. Reading files is the only
 * supported access.
 */
public abstract class ApkUpdateContentProvider extends ContentProvider {

    private final Uri contentUri;

    public ApkUpdateContentProvider(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public abstract File getUpdateDir();

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public String getType(Uri uri) {
        return uri.toString().endsWith(".apk") ? "application/vnd.android.package-archive" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            if (contentUri.getAuthority().equals(uri.getAuthority())) {
                File updateDir = getUpdateDir();
                File file = new File(updateDir, uri.getPath());

                // Canonical paths undo ".." segments, so a URI path cannot leave the update
                // directory.
                if (isInsideDirectory(updateDir, file) && file.isFile()) {
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
        } catch (Throwable e) {
            System.err.println("Error on updatecontent openFile");
            e.printStackTrace();
        }

        throw new FileNotFoundException(uri.toString());
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }
}
