/*
 * Hosts one FragmentQueryUserEdit for editing a UserQuery node whose id arrives as an intent extra
 * or from saved state. The save menu item collects the query from the fragment, clears its result
 * node, saves it on the client side and finishes with RESULT_OK; a failed save shows a toast and
 * keeps the activity open. Back, the home button and the cancel item all go through
 * confirmDiscard, whose discard button navigates up without setting a result.
 */
package com.renrolio.android.Lookoo.modules.users;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import java.io.IOException;

import unnamed.MessageType;
import unnamed.NodeFiler.NodeLocation;
import unnamed.UserQuery;

public class ActivityQueryUser extends FragmentActivity {
	private final static String ParamQueryUserNode = "ParamQueryUserNode5618143";

	private String queryUserNode = null;
	private FragmentQueryUserEdit editFragment = null;

	@Override
	public void onBackPressed() {
		confirmDiscard();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(5);
		requestWindowFeature(2);
		setContentView(R.layout.activity_queryuser);

		if(getIntent() != null) {
			queryUserNode = getIntent().getStringExtra(ParamQueryUserNode);
		}

		// This is what has survived of ourselves.
		if(savedInstanceState != null) {
			// The saved node id wins over the intent extra; without either, creation fails.
			queryUserNode = savedInstanceState.getString(ParamQueryUserNode);
		}
		if(queryUserNode == null) {
			throw new IllegalArgumentException("No queryusernode given.");
		}

		// After recreation the fragment manager has already restored the fragment, so it is looked
		// up first and created only when absent; this keeps a second copy from being stacked.
		editFragment = (FragmentQueryUserEdit) getSupportFragmentManager().findFragmentById(R.id.activity_queryuser_fragment);
		if(editFragment == null) {
			// Create the single necessary fragment.
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			editFragment = FragmentQueryUserEdit.newInstance(queryUserNode);
			fragmentTransaction.add(R.id.activity_queryuser_fragment, editFragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_queryuser, menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int id, MenuItem item) {
		// Save and cancel come from this activity's menu resource; the home button is handled in
		// onOptionsItemSelected.
		if(item.getItemId() == R.id.menu_queryuser_save) {
			// collectQuery may return null; then nothing is saved, but the activity still finishes
			// with RESULT_OK.
			UserQuery query = editFragment.collectQuery();
			saveQueryUser(query);
			return true;
		} else if(item.getItemId() == R.id.menu_queryuser_cancel) {
			confirmDiscard();
			return true;
		} else {
			return super.onMenuItemSelected(id, item);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			confirmDiscard();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forward the result to the fragment.
		if(editFragment != null) {
			// The edit fragment gets every result, whatever the request code.
			editFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The soft keyboard is kept hidden each time the activity returns to the front.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ParamQueryUserNode, queryUserNode);
	}

	private void saveQueryUser(UserQuery query) {
		LookooApplication application = (LookooApplication) getApplication();
		try {
			if(query != null) {
				try {
					// A failure to load the stored copy is only printed, and the save goes on.
					UserQuery oldQuery = (UserQuery)application.getFileStore().loadNode(query.getNodeId(), MessageType.QueryUser);
				} catch(Exception exception) {
					exception.printStackTrace();
				}

				// Save this one for later.
				query.setResultNode((String)null);
				// Because the result node is cleared before the write, the saved query carries no
				// earlier result.
				application.getFileStore().saveNode(query, NodeLocation.Client);
			}

			setResult(RESULT_OK, new Intent());
			finish();
		} catch(IOException exception) {
			exception.printStackTrace();
			Toast.makeText(this, "Kann Änderungen nicht speichern.", Toast.LENGTH_SHORT).show();
		}
	}

	private void confirmDiscard() {
		// Keeping only dismisses the dialog; discarding dismisses it and leaves through
		// navigateUp.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert_warning);
		builder.setTitle("Änderungen verwerfen");
		builder.setMessage("Alle Änderungen der Suchanfrage verwerfen?");
		builder.setPositiveButton("Verwerfen", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				navigateUp();
			}
		}).setNegativeButton("Behalten", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	private void navigateUp() {
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if(NavUtils.shouldUpRecreateTask(this, upIntent)) {
			// This activity is NOT part of this app's task, so create a new task
			// when navigating up, with a synthesized back stack.
			TaskStackBuilder.create(this)
			// Add all of this activity's parents to the back stack
			.addNextIntentWithParentStack(upIntent)
			// Navigate up to the closest parent
			.startActivities();
		} else {
			// This activity is part of this app's task, so simply
			// navigate up to the logical parent activity.
			NavUtils.navigateUpTo(this, upIntent);
			// Within its own task the activity is finished after navigating up.
			finish();
		}
	}
}
