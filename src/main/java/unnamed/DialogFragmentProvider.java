package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.dialog.FragmentDialog;

public class DialogFragmentProvider implements TabPage {

	private FragmentDialog dialog = null;
	private final LookooApplication application;
	private final String dialogId;
	private final String userConfigId;
	
	/**
	 * dialogId, when not null, goes straight to the dialog fragment. userConfigId, the other user,
	 * is used only when dialogId is null.
	 */
	public DialogFragmentProvider(LookooApplication theApplication, String dialogId, String userConfigId) {
		this.application = theApplication;
		this.dialogId = dialogId;
		this.userConfigId = userConfigId;
	}
	
	@Override
	public Fragment createFragment() {
		String id = this.dialogId == null
				? new EventLoader(application).findOrCreateDialog(this.userConfigId).getId()
				: this.dialogId;
		// A new fragment is created on every call.
		dialog = FragmentDialog.newInstance(id);
		return dialog;
	}
	
	@Override
	public String getTag() {
		return "dialog";
	}

}
