/*
 * Lets the user attach a photo to the classified being edited, either taken with the camera or
 * picked from the gallery, and hands the classified to the host activity through getClassified. A
 * camera shot goes through the static pendingCapture, which onActivityResult or onResume consumes
 * and then clears. A gallery pick is decoded with the media store orientation, written as a JPEG
 * into the app's files directory and shown. The current photo file is held in capturedImage, which
 * the instance state keeps across recreation.
 */
package com.renrolio.android.Lookoo.modules.classifieds;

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
import android.view.View.OnClickListener;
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

/**
 * Fragment to edit or create a classified.
 */
public class FragmentClassifiedEdit


		extends Fragment {


	/**
	 * Listener for pick images
	 */
	class GalleryClickListener implements OnClickListener {

		@Override
		public void onClick(final View v) {
			final LookooApplication application = (LookooApplication) getActivity().getApplication();
			final Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			// The result returns to onActivityResult with request code 45251, the only code whose
			// data that method decodes.
			startActivityForResult(Intent.createChooser(intent, "Bild auswählen"), 45251);
		}
	}

	
	/**
	 * Listener to make a photo
	 */
	class CameraClickListener implements OnClickListener {
		@Override
		public void onClick(final View v) {
			final LookooApplication application = (LookooApplication) getActivity().getApplication();
			// Held in a static field, so it outlives this fragment instance while the camera
			// activity is in front.
			FragmentClassifiedEdit.pendingCapture = new CameraImageCapture(
					CameraImageContentProvider.CONTENT_URI, getActivity(),
					application.getLogger(), "classifiednew.jpg");
			FragmentClassifiedEdit.pendingCapture.captureImage();
		}
	}

	
	/**
	 * Capture image state storage, to reload pending capture actions.
	 */
	private static CameraImageCapture pendingCapture;

	
	/**
	 * Classified to be edited or created.
	 */
	private UserConfig classified = new UserConfig();
	
	
	/**
	 * Saved captured image, if any.
	 */
	private File capturedImage = null;


	/**
	 * Queries the orientation column for the image and returns -1 when the resolver gives no
	 * cursor or the query matches anything other than exactly one row; otherwise it returns that
	 * row's first column. The cursor is closed in finally, so early returns do not leak it.
	 */
	public static int readOrientation(final Context context, final Uri selectedImage) {

		final Cursor cur = context.getContentResolver().query(selectedImage,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		if( cur == null ) {
			return -1;
		}

		try {
			if( cur.getCount() != 1 ) {
				return -1;
			}

			cur.moveToFirst();
			return cur.getInt(0);
		} finally {
			cur.close();
		}
	}

	
	/**
	 * Display a photo.
	 * 
	 * @param photoFile
	 *            Photo file to display.
	 */
	private void showPhoto(final File photoFile) {
		// A null or missing file is ignored, leaving both the view and capturedImage unchanged.
		if( photoFile != null && photoFile.exists() ) {
			this.capturedImage = photoFile;
			final ImageView photoView = (ImageView) this.getView().findViewById(
					R.id.fragment_classifiededit_photo);
			((LookooApplication) getActivity().getApplication()).loadSyncImage(photoFile, false,
					photoView, 1024);
		}
	}

	
	/**
	 * Removes the captured photo and reset the image view to the default.
	 */
	class RemovePhotoListener implements OnClickListener {
		@Override
		public void onClick(final View v) {

			// Only an attached photo file is deleted; the view is reset to the default drawable
			// either way.
			if (FragmentClassifiedEdit.this.capturedImage != null) {
				FragmentClassifiedEdit.this.capturedImage.delete();
				FragmentClassifiedEdit.this.capturedImage = null;
			}

			((ImageView) FragmentClassifiedEdit.this.getView().findViewById(
					R.id.fragment_classifiededit_photo)).setImageResource(R.drawable.social_person);
			getView().invalidate();
		}
	}

	/**
	 * Get the classified to save.
	 * 
	 * @return The classified of this editor.
	 */
	public UserConfig getClassified() {
		return classified;
	}

	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A pending camera capture sees each result first; only when it yields a saved file is the
		// result consumed and the capture cleared, otherwise handling falls through to the gallery
		// branch.
		if (FragmentClassifiedEdit.pendingCapture != null) {
			final File savedFile = FragmentClassifiedEdit.pendingCapture.onActivityResult(requestCode,
					resultCode, data);
			if (savedFile != null) {
				showPhoto(savedFile);
				FragmentClassifiedEdit.pendingCapture = null;
				return;
			}
		}
		if (data != null) {
			Bitmap resultBitmap = null;
			if (requestCode == 45251) {
				if (data.getData() != null) {
					try {
						final int orientation = readOrientation(getActivity(), data.getData());
						// A missing orientation of -1 becomes 0, so an image without a media store
						// row is decoded unrotated.
						final int realOrientation = orientation < 0 ? 0 : orientation;
						final ScaledBitmapLoader l = new ScaledBitmapLoader(realOrientation, 1024) {
							@Override
							public InputStream openStream() throws FileNotFoundException {
								return getActivity().getContentResolver()
										.openInputStream(data.getData());
							}
						};
						resultBitmap = l.decodeBitmap();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				} else if (data.getExtras() != null) {
					// a returned thumbnail bitmap is not used
					if (data.getExtras().get("data") instanceof Bitmap) {
					}
				}
				// Only a decoded bitmap is written; a failed decode leaves the current photo
				// unchanged.
				if (resultBitmap != null) {
					// The fixed name means each new pick overwrites the previously picked file.
					final File destination = new File(getActivity().getFilesDir(),
							"classifiednew.jpg");

					System.out.println("Found bitmap save to " + destination);
					try {
						final FileOutputStream fos = new FileOutputStream(destination);
						// JPEG at quality 90 out of 100.
						resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.flush();
						fos.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
					// Runs even when writing failed; showPhoto then shows whatever file exists at
					// the destination, or nothing if none does.
					showPhoto(destination);
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps classified and capturedImage across configuration changes
		// without going through the bundle.
		setRetainInstance(true);

		// Classified data passed by the activity
		final Bundle arguments = getArguments();
		String contactData = null;
		if (arguments != null) {
			contactData = arguments.getString("ParamClassifiedObj54677643");
		}

		/**
		 * Does the application wants to restore the last state
		 */
		if (savedInstanceState != null) {
			// The saved path is restored only if the file still exists, so a file deleted
			// meanwhile is not shown.
			final String capturedImagePath = savedInstanceState.getString("capturedimage");
			if (capturedImagePath != null) {
				File capturedImageFromBundle = new File(capturedImagePath);
				if( capturedImageFromBundle.exists() ) {
					this.capturedImage = capturedImageFromBundle;
				}
			}

			contactData = savedInstanceState.getString("classified");
		}

		this.setHasOptionsMenu(true);

	}

	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final LookooApplication application = (LookooApplication) getActivity().getApplication();
		final View v = inflater.inflate(R.layout.fragment_classifiededit, container, false);

		// Photo
		final ImageView photoView = (ImageView) v
				.findViewById(R.id.fragment_classifiededit_photo);

		final ImageView cameraView = (ImageView) v
				.findViewById(R.id.fragment_classifiededit_image_camera);

		// The camera button gets a listener only on devices reporting a camera; otherwise it is
		// set to GONE and takes no layout space.
		int visibility = View.VISIBLE;
		if (this.getActivity() != null
				&& this.getActivity().getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			cameraView.setOnClickListener(new CameraClickListener());
		} else {
			visibility = View.GONE;
		}
		cameraView.setVisibility(visibility);

		final ImageView galleryView = (ImageView) v
				.findViewById(R.id.fragment_classifiededit_image_gallery);
		galleryView.setOnClickListener(new GalleryClickListener());

		((ImageView) v.findViewById(R.id.fragment_classifiededit_image_remove))
				.setOnClickListener(new RemovePhotoListener());

		return v;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Shows the captured file here when no result has already consumed the capture; showPhoto
		// ignores a null or missing file, and the capture is cleared in either case.
		if (FragmentClassifiedEdit.pendingCapture != null) {
			showPhoto(FragmentClassifiedEdit.pendingCapture.getCapturedFile());
			FragmentClassifiedEdit.pendingCapture = null;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Only the path is saved; onCreate restores it if the file still exists.
		if (this.capturedImage != null) {
			outState.putString("capturedimage", this.capturedImage.toString());
		}
		
		super.onSaveInstanceState(outState);
	}


}
