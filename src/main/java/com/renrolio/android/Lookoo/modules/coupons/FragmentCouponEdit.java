/*
 * Lets the user attach a photo to a coupon, taken with the camera or picked from the gallery, and
 * shows it in the photo view. A camera capture is held in a static CameraImageCapture;
 * onActivityResult or onResume takes the file from it, shows it and clears it. A gallery pick
 * comes back under request code 45251, is decoded scaled to at most 1024 with its stored
 * orientation, written as JPEG to couponnew.jpg in the app files directory and shown through
 * showPhoto, which records photoFile. photoFile is kept across saved state as a path, and
 * getCoupon hands the coupon to the host activity for saving.
 */
package com.renrolio.android.Lookoo.modules.coupons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.provider.CameraImageContentProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.CameraImageCapture;
import unnamed.ScaledBitmapLoader;
import unnamed.UserConfig;

public class FragmentCouponEdit extends Fragment {

  /**
   * Being static, the pending capture outlives this fragment instance; TakePhotoListener sets it,
   * and it is set back to null once onResume, or onActivityResult with a captured file, has shown
   * the photo.
   */
  private static CameraImageCapture cameraCapture = null;

  /**
   * Starts as an empty UserConfig; getCoupon returns this same instance, which the hosting
   * activity stores.
   */
  private UserConfig coupon = new UserConfig();
  /**
   * The photo currently shown; set by showPhoto only for an existing file or restored from saved
   * state, and deleted from disk and cleared by RemovePhotoListener.
   */
  private File photoFile = null;

  /**
   * Opens a chooser over ACTION_PICK for any image type.
   */
  class PickImageListener implements View.OnClickListener {

    private PickImageListener() {
    }

    @Override
    public void onClick(View v) {

      LookooApplication app = (LookooApplication)getActivity().getApplication();

      Intent galleryIntent = new Intent(Intent.ACTION_PICK);
      galleryIntent.setType("image/*");

      Intent chooserIntent = Intent.createChooser(galleryIntent, "Bild auswählen");
      // The same request code 45251 is what onActivityResult checks to recognise a gallery result.
      startActivityForResult(chooserIntent, 45251);
    }
  }

  class RemovePhotoListener implements View.OnClickListener {

    private RemovePhotoListener() {
    }

    @Override
    public void onClick(View view) {
      // With no photo set, only the placeholder image is restored; otherwise the file is deleted
      // from storage first.
      if (photoFile != null) {
        photoFile.delete();
        photoFile = null;
      }
      ImageView imageView = (ImageView)getView().findViewById(R.id.fragment_couponedit_photo);
      imageView.setImageResource(R.drawable.social_person);
      getView().invalidate();
    }
  }

  class TakePhotoListener implements View.OnClickListener {

    private TakePhotoListener() {
    }

    @Override
    public void onClick(View v) {

      LookooApplication app = (LookooApplication)getActivity().getApplication();

      // Each tap replaces any pending capture; it is built with the provider URI and the name
      // couponnew.jpg, the same file name the gallery path writes to.
      cameraCapture = new CameraImageCapture(CameraImageContentProvider.CONTENT_URI, getActivity(), app.getLogger(), "couponnew.jpg");
      cameraCapture.captureImage();
    }
  }

  /**
   * Reads the orientation column (degrees) for the URI; returns -1 when the resolver gives no
   * cursor or the query has other than exactly one row.
   */
  public static int getOrientation(Context context, Uri photoUri) {
    Cursor cursor = context.getContentResolver().query(photoUri,
      new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
      null,
      null,
      null);

    if (cursor == null) {
      return -1;
    }

    try {
      if (cursor.getCount() != 1) {
        return -1;
      }

      cursor.moveToFirst();
      return cursor.getInt(0);
    }
    finally {
      // Closes the cursor on every path, including the early -1 return.
      cursor.close();
    }
  }

  public UserConfig getCoupon() {
    return coupon;
  }

  /**
   * A null or missing file leaves photoFile and the view unchanged; otherwise the file is
   * remembered and the app loads it into the photo view at size 1024.
   */
  private void showPhoto(File imageFile) {
    if (imageFile == null) {
      return;
    }

    if (!imageFile.exists()) {
      return;
    }

    photoFile = imageFile;
    ImageView imageView = (ImageView)getView().findViewById(R.id.fragment_couponedit_photo);
    LookooApplication app = (LookooApplication)getActivity().getApplication();
    app.loadSyncImage(imageFile, false, imageView, 1024);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    // A pending camera capture is tried first; if it yields no file, handling falls through to the
    // gallery branch and cameraCapture stays set, so onResume can still show it.
    if (cameraCapture != null) {
      File capturedImage = cameraCapture.onActivityResult(requestCode, resultCode, data);
      if (capturedImage != null) {
        showPhoto(capturedImage);
        cameraCapture = null;
        return;
      }
    }

    // Picture from gallery.
    if (data != null && requestCode == 45251) {
      // Retrieve the image. Resize if to large.
      int MAX_SIZE = 1024;
      Bitmap originBitmap = null;
      try {
        if (data.getData() != null) {
          int orientation = getOrientation(getActivity(), data.getData());
          // A negative orientation (no row found) becomes 0, for example -1 becomes 0 while 90
          // passes through; openStream supplies the picked URI's content to the loader.
          ScaledBitmapLoader bitmapLoader = new ScaledBitmapLoader(orientation < 0 ? 0 : orientation, MAX_SIZE) {
            @Override
            public InputStream openStream() throws FileNotFoundException {
              return getActivity().getContentResolver().openInputStream(data.getData());
            }
          };
          originBitmap = bitmapLoader.decodeBitmap();
        }
        else if (data.getExtras() != null) {
          Object tmp = data.getExtras().get("data");
          if (tmp instanceof Bitmap) {
            ;
          }
        }

      }
      catch (IOException ex) {
        ex.printStackTrace();
      }

      if (originBitmap == null) {
        ;
      }
      else {
        // Save to a file.
        File capturedFile = new File(getActivity().getFilesDir(), "couponnew.jpg");
        System.out.println("Found bitmap save to " + capturedFile);
        try {
          FileOutputStream fos = new FileOutputStream(capturedFile);
          try {
            // JPEG at quality 90; a write failure is only logged, and showPhoto then shows the
            // file only if it exists.
            originBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
          }
          finally {
            fos.close();
          }
        }
        catch (IOException ex) {
          ex.printStackTrace();
        }

        showPhoto(capturedFile);
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The instance is retained across configuration changes, so coupon and photoFile stay with it.
    setRetainInstance(true);

    // Dependent id given as parameter?
    Bundle args = getArguments();
    if (args != null) {
      String classifiedParam = args.getString("ParamClassifiedObj54677643");
    }

    // photoFile is restored only when the saved path still exists on disk.
    if (savedInstanceState != null) {
      String photoName = savedInstanceState.getString("capturedimage");
      if (photoName != null) {
        File image = new File(photoName);
        if (image.exists()) {
          photoFile = image;
        }
      }
      savedInstanceState.getString("coupon");
    }

    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

    final LookooApplication app = (LookooApplication)getActivity().getApplication();

    View fragmentView = inflater.inflate(R.layout.fragment_couponedit, container, false);

    final ImageView photo = (ImageView)fragmentView.findViewById(R.id.fragment_couponedit_photo);

    ImageView cameraIcon = (ImageView)fragmentView.findViewById(R.id.fragment_couponedit_image_camera);
    // The camera button is wired and shown only when the device reports a camera feature;
    // otherwise it is gone from the layout.
    boolean hasCamera = getActivity() != null && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    if (hasCamera) {
      cameraIcon.setOnClickListener(new TakePhotoListener());
    }
    cameraIcon.setVisibility(hasCamera ? View.VISIBLE : View.GONE);

    ImageView galleryIcon = (ImageView)fragmentView.findViewById(R.id.fragment_couponedit_image_gallery);
    galleryIcon.setOnClickListener(new PickImageListener());

    ImageView removeIcon = (ImageView)fragmentView.findViewById(R.id.fragment_couponedit_image_remove);
    removeIcon.setOnClickListener(new RemovePhotoListener());

    return fragmentView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Shows whatever file the capture reports; showPhoto ignores a null or missing file, and the
    // pending capture is cleared in either case.
    if (cameraCapture != null) {
      File capturedFile = cameraCapture.getCapturedFile();
      showPhoto(capturedFile);
      cameraCapture = null;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Stores the photo as a path string, which onCreate turns back into a File.
    if (photoFile != null) {
      outState.putString("capturedimage", photoFile.toString());
    }
    super.onSaveInstanceState(outState);
  }

}
