/*
 * Lets an Activity take a photo with a camera app, then stores it upright and downsampled in the
 * app's private files directory. captureImage sends the capture request on the UI thread under
 * request code 1579. The host activity must pass its result to onActivityResult, which on success
 * calls getCapturedFile. That method reads the photo's EXIF orientation, decodes the image with
 * that rotation, reducing it when a side exceeds 1024 pixels, and writes it back as JPEG over the
 * same file.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.Toast;

import com.renrolio.android.lib.image.camera.TakePictureIntent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraImageCapture {

	final Uri photoUri;
	final Activity activity;
	final Logger logger;
	final String fileName;
	/**
	 * Local file filesDir/fileName, which getCapturedFile reads and rewrites. The camera app is
	 * given a URI built from photoUri and the same fileName instead.
	 */
	final File file;
	
	public CameraImageCapture(Uri photoUri, Activity activity, Logger logger, String fileName) {
		this.photoUri = photoUri;
		this.activity = activity;
		this.logger = logger;
		this.fileName = fileName;
		this.file = new File(activity.getFilesDir(), fileName);
	}
	
	public File onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful result with this class's request code and a non-null intent is
		// processed. A cancelled capture, another request code or a null intent is logged and
		// yields null.
		if (intent != null && requestCode == 1579 && resultCode == Activity.RESULT_OK) {
			return getCapturedFile();			
		} else {
			if (logger != null) {
				logger.printInfo("ActivityResult no capture image '" + requestCode + "' '" + intent + "' '" + resultCode + "'.");
			}
		} 
		return null;
	}
	
	public void captureImage() {
		try {
			// A missing or finishing activity makes the call a no-op, with no toast and no log.
			if (activity == null || activity.isFinishing()) return;
			if (logger != null) {
				logger.printInfo("Call captureImage '" + fileName + "'.");
			}
			// Called from the UI thread, the runnable runs at once inside this try. From any other
			// thread it runs later, so exceptions it throws are not caught here.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (! activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
						Toast.makeText(activity, "Keine Kamera gefunden.", Toast.LENGTH_SHORT).show();
					} else {				
				        // The capture target is photoUri with fileName appended as a path segment.
				        final Uri fileUri = Uri.withAppendedPath(photoUri, fileName);
				        activity.getContentResolver().notifyChange(fileUri, null);			        
				        final Intent  pictureIntent = new TakePictureIntent(fileUri);
							        
				        // If no installed app handles the capture intent, nothing is started and
				        // no message is shown.
				        if (pictureIntent.resolveActivity(activity.getPackageManager()) != null) {
				            activity.startActivityForResult(pictureIntent, 1579);
				        }							        							
					}
				}
			});
		} catch (Throwable e) {
			System.err.println("Error on doCaptureImage");
			e.printStackTrace();
		}
	}

	public File getCapturedFile() {
		try {
			// An absent or zero-length file means no photo was written, so the else branch logs
			// and returns null.
			if (file != null && file.exists() && file.length() > 0) {
			    if (!file.exists()) {
					if (logger != null) {
						logger.printWarning("Captured renamed image '" + file + " not exists'.");
					}
			    	return null;
			    }									
				// Stays 0 when EXIF reading fails, so the image is then saved without rotation.
				int orientationDegrees = 0;
				ExifInterface ei;
				try {
					ei = new ExifInterface("" + file);
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					        ExifInterface.ORIENTATION_NORMAL);			
					// Only the three plain rotations are mapped; flipped or transposed values fall
					// to the default, like NORMAL, and give 0.
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_180:
						orientationDegrees = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						orientationDegrees = 270;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						orientationDegrees = 90;
						break;
					default:
						orientationDegrees = 0;					
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
					Toast.makeText(activity, "Kein Zugriff", Toast.LENGTH_SHORT).show();
				}
				try {				            
					if (logger != null) {
						logger.printInfo("Save captured image to '" + file + "'.");
					}
					// decodeBitmap finishes and closes both of its input streams before the
					// FileOutputStream below truncates the same file, so this order is needed to
					// read the original pixels.
					Bitmap bitmap = new ScaledBitmapLoader(orientationDegrees, 1024) {					
						protected InputStream openStream() throws FileNotFoundException {
							return new FileInputStream(file);
						}
					}.decodeBitmap();
				    FileOutputStream out = new FileOutputStream(file);
				    // If decoding threw, this write is skipped, the file keeps its original
				    // content and is still returned.
				    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
				    out.close();    
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
					Toast.makeText(activity, "Kein Zugriff", Toast.LENGTH_SHORT).show();									
				}
			} else {
				if (logger != null) {
					logger.printInfo("Captured image '" + file + " not exists'.");
				}
				return null;
			}
		} catch (Throwable e) {
			System.err.println("Error on getCapturedFile");
			e.printStackTrace();
			return null;
		}
		return file;		
	}
}
