/*
 * Builds an image-capture intent that asks the camera app to write its photo to the given URI,
 * granting it read and write access to that URI instead of returning image data.
 */
package com.renrolio.android.lib.image.camera;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class TakePictureIntent extends Intent {

    public TakePictureIntent(Uri imageUri) {
        super(MediaStore.ACTION_IMAGE_CAPTURE);
        setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        putExtra("return-data", false);
    }

}
