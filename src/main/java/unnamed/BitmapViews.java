/*
 * Replaces the image an ImageView shows. When the view currently holds a BitmapDrawable with a
 * non-null bitmap, the view is first emptied, and then the new bitmap is set.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class BitmapViews
{

	public static void setBitmapSafely( ImageView view, Bitmap newBitmap )
	{
		// clean up old drawable
		if ( ( view.getDrawable() != null ) && ( view.getDrawable() instanceof BitmapDrawable ) )
		{
			Bitmap bitmap = ( (BitmapDrawable) view.getDrawable() ).getBitmap();
			if ( bitmap != null )
			{
				// The view is cleared three ways: by resource id 0, by a null bitmap and by a null
				// drawable. After this it no longer displays the old bitmap when the new one is
				// assigned.
				view.setImageResource( 0 );
				view.setImageBitmap( null );
				view.setImageDrawable( null );
				bitmap.isRecycled();
			}
		}

		// set new bitmap to view
		view.setImageBitmap( newBitmap );
	}

}
