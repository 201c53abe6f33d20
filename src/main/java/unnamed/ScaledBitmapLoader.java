/*
 * Decodes an image into a Bitmap, subsampled when either side exceeds maxSize and rotated by a
 * given angle. Subclasses supply openStream, which decodeBitmap calls twice: once to read only the
 * bounds and once to decode the pixels. Each call must therefore return a fresh stream positioned
 * at the start of the data.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ScaledBitmapLoader {

	private int rotation = 0;
	private int maxSize = 0;

	public ScaledBitmapLoader(int rotation, int maxSize) {
		this.rotation = rotation;
		this.maxSize = maxSize;
	}
	
	protected abstract InputStream openStream() throws FileNotFoundException;
	
	public Bitmap decodeBitmap() throws IOException {		
		int width = -1;
		int height = -1;
		InputStream stream = null;
		try {
			stream = openStream();
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			op.inPurgeable = true;
			BitmapFactory.decodeStream(stream, null, op);
			stream.close();
			// For 90 or 270 degrees width and height are swapped, so the limit is checked against
			// the sides as they will be after rotation.
			if (rotation == 90 || rotation == 270) {
				width = op.outHeight;
				height = op.outWidth;
			} else {	
				width = op.outWidth;
				height = op.outHeight;
			}
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		Bitmap bitmap = null;
		try {
			stream = openStream();
			if (width > maxSize || height > maxSize) {					
				// Example: 4000x3000 with maxSize 1024 gives ratios 3.91 and 2.93, so inSampleSize
				// is the truncated 3. BitmapFactory rounds that down to a power of two and decodes
				// at half size, 2000x1500.
				float ratio = Math.max((float) width / (float) maxSize, (float) height / (float) maxSize);
				BitmapFactory.Options op2 = new BitmapFactory.Options();
				op2.inSampleSize = (int) ratio;
				op2.inPurgeable = true;
				bitmap = BitmapFactory.decodeStream(stream, null, op2);
				if (bitmap == null) {
					System.out.println("Image info resample " + width + " x " + height + " " + rotation + "°");
					throw new IOException("Unable to load image.");
				}
			} else {
				bitmap = BitmapFactory.decodeStream(stream);
				if (bitmap == null) {
					System.out.println("Image info no resample  " + width + " x " + height + " " + rotation + "°");
					throw new IOException("Unable to load image.");
				}
			}			
		} catch (Throwable e) {
			// Any failure, including a null decode or an out-of-memory error, becomes an
			// IOException after requesting garbage collection.
			System.gc();
			e.printStackTrace();
			throw new IOException("Unable to load image.");
		} finally {
			stream.close();
		}
		if (rotation > 0) {
	        Matrix matrix = new Matrix();
	        matrix.postRotate(rotation);			        
	        Bitmap rotBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	        // createBitmap may return the source itself, so the source is recycled only when a new
	        // bitmap was made.
	        if (rotBitmap != bitmap) {
	        	bitmap.recycle();
	        }
	        bitmap = rotBitmap;
		}
		return bitmap;		
	}
	
	
}
