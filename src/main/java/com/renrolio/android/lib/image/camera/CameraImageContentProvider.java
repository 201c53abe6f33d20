/*
 * Serves image files from a directory chosen by the subclass to other apps through content URIs,
 * for example so a camera app can write a captured photo. openFile accepts only URIs whose
 * authority matches the one given at construction. It resolves the URI path under
 * getCaptureDirectory, refuses any path whose canonical form lands outside that directory, creates
 * the file when the mode asks for it and opens it. getType reports a MIME type from the URI's
 * extension, insert, update and delete throw, and query returns null.
 */
package com.renrolio.android.lib.image.camera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public abstract class CameraImageContentProvider extends ContentProvider {

    /**
     * Filled once by the static block; getType matches with a case-sensitive endsWith, so a URI
     * ending in ".JPG" gets null.
     */
    private final static HashMap<String, String> mimeTypes = new HashMap<>();

    static {
        CameraImageContentProvider.mimeTypes.put(".png", "image/png");
        CameraImageContentProvider.mimeTypes.put(".jpg", "image/jpeg");
        CameraImageContentProvider.mimeTypes.put(".jpeg", "image/jpeg");
    }

    private final Uri contentUri;

    public CameraImageContentProvider(Uri contentUri) {
        this.contentUri = contentUri;
    }

    protected abstract File getCaptureDirectory();

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public String getType(Uri uri) {
        String uriString = uri.toString();
        // No key is a suffix of another (".jpeg" does not end in ".jpg"), so at most one matches
        // and the map's iteration order cannot change the result.
        for (String key : CameraImageContentProvider.mimeTypes.keySet()) {
            if (uriString.endsWith(key)) {
                return CameraImageContentProvider.mimeTypes.get(key);
            }
        }

        return null;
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
            // Any other authority falls through to the FileNotFoundException at the end of the
            // method.
            if (contentUri.getAuthority().equals(uri.getAuthority())) {
                File captureDirectory = getCaptureDirectory();
                // A URI path such as "/IMG_1.jpg" becomes a child of the capture directory.
                File file = new File(captureDirectory, uri.getPath());

                if (!isInsideDirectory(captureDirectory, file)) {
                    throw new FileNotFoundException(uri.toString());
                }

                // An unparseable mode string makes parseMode throw, and the catch below turns that
                // into FileNotFoundException like every other failure.
                int fileMode = ParcelFileDescriptor.parseMode(mode);
                try {
                    if ((fileMode & ParcelFileDescriptor.MODE_CREATE) != 0) {
                        // createNewFile does nothing when the file already exists.
                        file.createNewFile();
                    }
                } catch (IOException e) {
                    System.err.println("Unable to create camera capture image content '" + file + "'.");
                    throw new FileNotFoundException(uri.toString());
                }

                // The file is opened in the requested mode.
                return ParcelFileDescriptor.open(file, fileMode);
            }
        } catch (Throwable e) {
            System.err.println("Error on cameracontent openFile");
            e.printStackTrace();
        }

        throw new FileNotFoundException(uri.toString());
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The trailing
     * separator stops a sibling such as "/data/cap2/x" from passing for directory "/data/cap",
     * whose prefix becomes "/data/cap/". The directory itself also fails, because its own path
     * lacks that separator.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
        return filePath.startsWith(prefix);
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
