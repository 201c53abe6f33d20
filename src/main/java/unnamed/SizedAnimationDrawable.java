package unnamed;

import android.graphics.drawable.AnimationDrawable;

/**
 * Reports the width and height given to the constructor as both the intrinsic and the minimum size.
 */
public class SizedAnimationDrawable extends AnimationDrawable {
	
	private int width;
	private int height;
	
	public SizedAnimationDrawable(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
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
