/*
 * Tab page tagged "coupons" that builds a new coupons fragment on each createFragment call and
 * keeps the latest one.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.modules.coupons.FragmentCoupons;

public class CouponsFragmentProvider implements TabPage {

	private FragmentCoupons fragment = null;

	@Override
	public Fragment createFragment() {
		fragment = FragmentCoupons.newInstance();
		return this.fragment;
	}
	
	@Override
	public String getTag() {
		return "coupons";
	}

}
