/*
 * Tab page showing one user's profile. The user id comes from the constructor or setUserId, and
 * createFragment returns null until an id is set.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.renrolio.android.Lookoo.modules.profile.FragmentProfile;

public class ProfileProvider implements TabPage {

	private FragmentProfile fragment = null;
	private String userId = null;
	
	public ProfileProvider() {
	}
	
	public ProfileProvider(String theUserId) {
		this.userId = theUserId;
	}

	@Override
	public Fragment createFragment() {
		if (this.userId == null) {
			return null;
		}
		
		fragment = FragmentProfile.newInstance(this.userId);
		
		return fragment;
	}

	/**
	 * Only fragments created afterwards see the new id; a fragment already built keeps its old
	 * one.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getTag() {
		return "profile.view";
	}
}
