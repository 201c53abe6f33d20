/*
 * Plays an intro each time the fragment starts: two logo images slide in from resource animations
 * while a sound plays. One shared LogoAnimationListener watches both slides. When the first of
 * them ends, it clears both animation fields, starts fading out the root view and tells the host
 * activity the intro is done. onStop releases the player and cancels the slides, and the next
 * onStart builds everything again.
 */
package com.renrolio.android.Lookoo;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class FragmentIntro extends Fragment {
	class LogoAnimationListener implements Animation.AnimationListener {
		private Animation fadeAnimation = null;
		
		private LogoAnimationListener() {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			FragmentActivity act;
			// The fade animation also reports to this listener. By then both fields are null, so
			// its end, like the second logo's end, skips this block, and the block runs once per
			// start.
			if ((leftAnimation != null) && (rightAnimation != null) && 
				(leftAnimation.hasEnded() || rightAnimation.hasEnded()) ) {
				leftAnimation = null;
				rightAnimation = null;

				// Fades from opaque to transparent. It starts 500 ms after it is launched and
				// lasts 1500 ms, so the view is invisible 2000 ms after the first logo stops.
				fadeAnimation = new AlphaAnimation(1, 0);
				fadeAnimation.setStartOffset(500);
				fadeAnimation.setDuration(1500);
				fadeAnimation.setAnimationListener(this);
				rootView.clearAnimation();
				rootView.startAnimation(fadeAnimation);				
				
				// The activity is notified right after the fade begins, not when it ends.
				act = getActivity();
				
				if (act instanceof OnIntroFinishedListener) {
					((OnIntroFinishedListener)act).onIntroFinished();
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	}

	/**
	 * The host activity implements this to learn when the logos have finished. A host that doesn't
	 * implement it is simply not notified.
	 */
	public interface OnIntroFinishedListener {
		public void onIntroFinished();
	}
	
	private Animation leftAnimation = null;
	private Animation rightAnimation = null;
	private View rootView = null; 
	private MediaPlayer mediaPlayer = null;
	
	public static FragmentIntro newInstance() {
		FragmentIntro result;
		
		result = new FragmentIntro();
		
        return result;
    }
	
	private void startAnimations() {
		FragmentActivity act;
		ImageView logoLeft;
		ImageView logoRight;
		LogoAnimationListener animListener;
		
		act = getActivity();

		animListener = new LogoAnimationListener();		
		leftAnimation = AnimationUtils.loadAnimation(act, R.animator.logo_from_left);
		leftAnimation.reset();
		// Fill-after keeps each logo at its final position once its slide ends.
		leftAnimation.setFillAfter(true);
		leftAnimation.setAnimationListener(animListener);
		
    	logoLeft = (ImageView) rootView.findViewById(R.id.fragment_intro_imageLeft);
        logoLeft.clearAnimation();
        logoLeft.startAnimation(leftAnimation);

	
		rightAnimation = AnimationUtils.loadAnimation(act, R.animator.logo_from_right);
		rightAnimation.reset();
		rightAnimation.setFillAfter(true);
		rightAnimation.setAnimationListener(animListener);
		
    	logoRight = (ImageView) rootView.findViewById(R.id.fragment_intro_imageRight);
    	logoRight.clearAnimation();
    	logoRight.startAnimation(rightAnimation);
    	
    	try {
			// Any exception here, including one from a null player, is swallowed, so a sound that
			// can't play leaves the animations running.
			mediaPlayer = MediaPlayer.create(act, R.raw.notifydialog);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();					
				}
			});
			mediaPlayer.start();
			
			
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	LookooApplication app;
        
    	app = (LookooApplication) getActivity().getApplication();         
        
        rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        return rootView;
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Runs on every start, so returning to the fragment replays the whole intro.
		startAnimations();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
				// Setting the field to null after release means a later onStop skips the player
				// and the next start creates a new one.
				mediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Cancelling stops logos that are still moving when the fragment stops partway through the
		// intro.
		if (leftAnimation != null) {
			leftAnimation.cancel();
		}

		if (rightAnimation != null) {
			rightAnimation.cancel();
		}
	}	
	
}
