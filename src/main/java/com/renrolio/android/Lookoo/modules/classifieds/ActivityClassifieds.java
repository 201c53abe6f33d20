/*
 * Shows the classifieds screen with its search field emptied on creation, and opens the editor for
 * a new classified from the options menu. The create item passes the current user's key under the
 * extra that ActivityClassifiedEdit reads in onCreate, where a missing value throws.
 */
package com.renrolio.android.Lookoo.modules.classifieds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

/**
 * Activity to list and search classifieds.
 */
public class ActivityClassifieds extends FragmentActivity {


	private TextView searchInput = null;
	
	
	private void refreshView() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classifieds);
		searchInput = (TextView) findViewById(R.id.activity_classifieds_search_input);
		searchInput.setText("");
		refreshView();
	}

	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_activity_classifieds, menu);
		return true;
	}


	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		
		// Create a new classified
		if (item.getItemId() == R.id.menu_classifieds_create) {
			final Intent intent = new Intent(this, ActivityClassifiedEdit.class);
			// The editor requires the user the classified belongs to.
			intent.putExtra("ParamUserObj3489527", ((LookooApplication) getApplication()).getUserConfig().getKey());
			// Started for a result so that the RESULT_OK the editor sets after a stored save is
			// delivered back; this class does not override onActivityResult.
			startActivityForResult(intent, 7962);
			return true;
		}
		
		// Any item other than create falls through to the default handling.
		return super.onMenuItemSelected(featureId, item);
	}


	@Override
	public void onStart() {
		super.onStart();
		refreshView();
	}

}
