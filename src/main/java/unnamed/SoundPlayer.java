/*
 * Declares sound effects, each a raw sound resource paired with a priority, and a player holding a
 * context, a MediaPlayer slot and the current effect, which starts as None.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import com.renrolio.android.Lookoo.R;

public class SoundPlayer {
	/**
	 * None has resource 0 and priority 1, while every other effect has priority 5.
	 */
	public enum SoundEffect {
		None(0, 1),
		NotifyInquiry(R.raw.notifyinquiry, 5),
		NotifyDialog(R.raw.notifydialog, 5),
		Beep(R.raw.beep, 5);
		private final int soundId;
		private final int priority;
		private SoundEffect(int soundId, int priority) {
			this.soundId = soundId;
			this.priority = priority;
		}
	}
	private final Context context;
	private MediaPlayer mediaPlayer = null;
	private SoundEffect currentSound = SoundEffect.None;
	public SoundPlayer(Context context) {
		this.context = context;
	}
}
