/*
 * Tab page with no tag whose createFragment makes a new FragmentIntro on every call and keeps the
 * latest one in a field.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.FragmentIntro;

public class IntroFragmentProvider implements TabPage {
	private FragmentIntro introFragment = null;

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public Fragment createFragment() {
		introFragment = FragmentIntro.newInstance();
		return introFragment;
	}
}
