package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

public class EventLoader {
	private final LookooApplication application;
	private final UserConfig session;
	private boolean loaded = false;

	public EventLoader(LookooApplication theApplication) {
		this.application = theApplication;
		// The user config reference is taken once, at construction.
		this.session = theApplication.getUserConfig();
	}
	
	public DialogItem findEvent(String name) {
		if (session == null) {
			loaded = false;
			return null;
		}
		return null;
	}
}
