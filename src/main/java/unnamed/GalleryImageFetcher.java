/*
 * Lets an Activity pick an image from a gallery app and stores it, upright and scaled, as a JPEG
 * in the app's private files directory. fetchImage starts the picker under request code 45251. The
 * host activity must pass its result to onActivityResult. That method looks up the image's
 * orientation through the media content provider and decodes it with ScaledBitmapLoader, reducing
 * it when a side exceeds 1024 pixels. It then overwrites filesDir/fileName.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GalleryImageFetcher {
	
	final Activity activity;
	final Logger logger;
	final String fileName;
	final File file;
	
	public GalleryImageFetcher(Activity activity, Logger logger, String fileName) {
		this.activity = activity;
		this.logger = logger;
		this.fileName = fileName;
		this.file = new File(activity.getFilesDir(), fileName);
	}
			
	
    /**
     * Reads the ORIENTATION column for the picked image. Any row count other than exactly one
     * yields -1, which the caller treats as no rotation.
     */
    public static int queryOrientation(Context context, Uri data) {
        String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
        Cursor c = context.getContentResolver().query(data, projection, null, null, null);
        try {
            if (c.getCount() != 1) {
                return -1;
            }

            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
    
    public File onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if (intent != null && requestCode == 45251 && resultCode == Activity.RESULT_OK) {
    		Bitmap bitmap = null;
    		if (intent.getData() != null) {
    			try {
    				int orientation = queryOrientation(activity, intent.getData());    				
    				// The anonymous loader reopens the content URI for each of decodeBitmap's two
    				// passes, so the URI must stay readable for both.
    				bitmap = new ScaledBitmapLoader((orientation < 0) ? 0 : orientation, 1024) {					
    					protected InputStream openStream() throws FileNotFoundException {
    						return activity.getContentResolver().openInputStream(intent.getData());
    					}
    				}.decodeBitmap();
    			} catch (IOException e) {
    				e.printStackTrace();
    			} catch (SecurityException e) {
    				e.printStackTrace();
    				Toast.makeText(activity, "Kein Zugriff", Toast.LENGTH_SHORT).show();
    			}
    		} else {
				// A result without a data URI leaves bitmap null, so null is returned even when
				// the extras hold a bitmap.
				if (intent.getExtras() != null) {
					if (intent.getExtras().get("data") instanceof Bitmap) {
						// a bitmap in the extras is not used
					}
				}	
    		} 
    		if (bitmap != null) {
    			System.out.println("Found bitmap save to " + file);
    			try {
    				// Overwrites any earlier file of the same name, as JPEG at quality 90.
    				FileOutputStream out = new FileOutputStream(file);
    				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    				out.flush();
    				out.close();
    				return file;
    			} catch (IOException e) {
    				e.printStackTrace();
    				return null;
    			}
    		} else {
    			return null;
    		}
    	} else {
			logger.printInfo("ActivityResult no fetch image '" + requestCode + "' '" + intent + "' '" + resultCode + "'.");
			return null;
    	}  		
    }
			
	public void fetchImage() {
		if (activity == null || activity.isFinishing()) return;
		logger.printInfo("Call fetchImage '" + fileName + "'.");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The picker is only offered when the device reports a camera feature; otherwise a
				// toast is shown and nothing is started.
				if (! activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					Toast.makeText(activity, "Keine Kamera gefunden.", Toast.LENGTH_SHORT).show();
				} else {				
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					// Resolution is checked on the plain pick intent, while the chooser wrapping
					// it is what gets started.
					if (intent.resolveActivity(activity.getPackageManager()) != null) {
						activity.startActivityForResult(Intent.createChooser(intent, "Bild auswählen"), 45251);
					}							        							
				}
			}
		});		
	}
}
