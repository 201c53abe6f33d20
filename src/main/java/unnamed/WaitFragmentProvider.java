/*
 * Tab page with no tag whose createFragment builds a new FragmentWait on every call and keeps the
 * latest one in a field.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.FragmentWait;

public class WaitFragmentProvider implements TabPage {
	private FragmentWait waitFragment = null;

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public Fragment createFragment() {
		waitFragment = FragmentWait.newInstance();
		return waitFragment;
	}
}
