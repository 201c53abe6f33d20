package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.modules.dialogs.FragmentDialogs;

public class DialogOverviewProvider implements TabPage {
	
	private FragmentDialogs dialogs = null;
	
	private final LookooApplication application;
	
	public DialogOverviewProvider(LookooApplication theApplication) {
		this.application = theApplication;
	}

	@Override
	public Fragment createFragment() {
		// Each call builds a fresh overview fragment over the user's chat list and replaces the kept reference.
		dialogs = FragmentDialogs.newInstance(application.getUserConfig().getMemberChatsId());
		return dialogs;
	}
	
	@Override
	public String getTag() {
		return "dialogoverview";
	}
}
