package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.dialog.FragmentDialog;

public class DialogFragmentProvider implements TabPage {

	private FragmentDialog dialog = null;
	private final LookooApplication application;
	private final String text;
	private final String key;
	
	/**
	 * chatText, when not null, goes straight to the dialog fragment. chatKey is used only when
	 * chatText is null.
	 */
	public DialogFragmentProvider(LookooApplication theApplication, String chatText, String chatKey) {
		this.application = theApplication;
		this.text = chatText;
		this.key = chatKey;
	}
	
	@Override
	public Fragment createFragment() {
		String text = this.text == null
				? new EventLoader(application).findEvent(this.key).getId()
				: this.text;
		// A new fragment is created on every call.
		dialog = FragmentDialog.newInstance(text);
		return dialog;
	}
	
	@Override
	public String getTag() {
		return "dialog";
	}

}
