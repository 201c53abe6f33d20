package com.renrolio.android.Lookoo.modules.users;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;
import com.renrolio.android.Lookoo.modules.profile.FragmentProfile;

import unnamed.MessageType;
import unnamed.NodeFiler.NodeLocation;

/**
 * <p>General user activity. This shows a user from the list. There is no navigation drawer.</p>
 * 
 */
public class ActivityUser extends FragmentActivity {
	/**
	 * Used both as the intent extra and as the saved-state key.
	 */
	private final static String ParamUserConfigNode  = "ParamUserConfigNode955986231";

	/**
	 * Start this activity as a new one. This is with the intent to display some local user.
	 * 
	 * @param parent the activity that receives the result
	 * @param currentUserNode the node of the user to show
	 * @return the request code used to start the activity
	 */
	public static int start(Activity parent, String currentUserNode) {
		// The request code is fixed and returned, so the caller can match it in onActivityResult.
		int requestCode = 8623;
		Intent intent = new Intent(parent, ActivityUser.class);
		intent.putExtra(ParamUserConfigNode, currentUserNode);
		parent.startActivityForResult(intent, requestCode);
		return requestCode;
	}

	/**
	 * Forwards node changes to the profile fragment. Intents without a node id, and those arriving
	 * before the fragment exists, are dropped.
	 */
	class NodeModifiedReceiver extends BroadcastReceiver {
		private NodeModifiedReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(NodeModifiedIntent.ACTION)) {
				String node = NodeModifiedIntent.getNodeId(intent);
				if(node == null) {
					return;
				}
				if(profileFragment != null) {
					MessageType nodeType = NodeModifiedIntent.getNodeType(intent);
					NodeLocation source = NodeModifiedIntent.getModifiedBy(intent);
					profileFragment.handleNodeChange(node, nodeType, source);
				}
			}
		}
	}
	private final NodeModifiedReceiver nodeReceiver = new NodeModifiedReceiver();

	private LookooApplication application = null;	private FragmentProfile profileFragment = null;

	/**
	 * <p>The current user logged into the system.</p>
	 */
	private String currentUser = null;

	private String userNode = null;

	/**
	 * Show the various profile pages.
	 */
	private void showProfile(final String profileNode) {
		// Only the first call creates the fragment from profileNode; later calls show the existing
		// instance again with a fade. commitAllowingStateLoss does not throw after state is saved,
		// but that change may be lost on restore.
		runOnUiThread (
				new Runnable() {
					@Override
					public void run() {
						// Set up a transaction for the changes, without back stack.
						FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
						fragmentTransaction.disallowAddToBackStack();
						if(profileFragment == null) {
							profileFragment = (FragmentProfile) getSupportFragmentManager().findFragmentById(R.id.activity_user_fragment);
						}
						if(profileFragment == null) {
							profileFragment = FragmentProfile.newInstance(profileNode);
							fragmentTransaction.add(R.id.activity_user_fragment, profileFragment);
						} else {
							fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							fragmentTransaction.replace(R.id.activity_user_fragment, profileFragment);
						}
						fragmentTransaction.commitAllowingStateLoss();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(profileFragment != null) {
			profileFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK to the caller.
		setResult(RESULT_OK, new Intent());
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (LookooApplication) getApplication();
		application.getLogger().debug("ActivityUser");

		// Basic layout; the profile fragment is added by showProfile().
		setContentView(R.layout.activity_user);

		if(getIntent() != null) {
			userNode = getIntent().getStringExtra(ParamUserConfigNode);
		}

		// This is what has survived of ourselves.
		if(savedInstanceState != null) {
			// Saved state overrides the intent extra.
			userNode = savedInstanceState.getString(ParamUserConfigNode);
		}
		if(userNode == null) {
			throw new IllegalArgumentException("No usernode given.");
		}
		currentUser = application.getUserConfig().getFavoritesId();

		// Show the profile for initial display.
		showProfile(userNode);

		// Handle server updates.
		IntentFilter filter = new IntentFilter(NodeModifiedIntent.ACTION);
		// Registered in onCreate and unregistered in onDestroy, so updates also arrive while the
		// activity is in the background.
		registerReceiver(nodeReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(nodeReceiver);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(userNode !=null) {
			outState.putString(ParamUserConfigNode, userNode);
		}
		super.onSaveInstanceState(outState);
	}
}
