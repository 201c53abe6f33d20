/*
 * Supplies a tab page that creates a new empty fragment on each createFragment call, keeps only
 * the latest one, and has a null tag.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.FragmentEmpty;

public class EmptyFragmentProvider implements TabPage
{

	private FragmentEmpty	fragment	= null;

	@Override
	public Fragment createFragment()
	{
		fragment = FragmentEmpty.newInstance();
		return fragment;
	}

	@Override
	public String getTag()
	{
		return null;
	}

}
