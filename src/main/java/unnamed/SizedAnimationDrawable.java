package unnamed;

import android.graphics.drawable.AnimationDrawable;

/**
 * Reports the stored width and height as both the intrinsic and the minimum size.
 */
public class SizedAnimationDrawable extends AnimationDrawable {
	
	private int width;
	private int height;
	
	@Override
	public int getIntrinsicHeight() {
		return height;
	}
	
	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getMinimumHeight() {
		return height;
	}
	
	@Override
	public int getMinimumWidth() {
		return width;
	}
}
