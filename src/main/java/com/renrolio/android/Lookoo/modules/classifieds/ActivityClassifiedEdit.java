package com.renrolio.android.Lookoo.modules.classifieds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import java.io.IOException;

import unnamed.ErrorResponse;
import unnamed.UserConfig;
import unnamed.XmlWritable;

/**
 * Activity to edit or create a classified.
 */
public class ActivityClassifiedEdit extends FragmentActivity {


	/**
	 * Helper to show the discard dialog so that no data is lost while editing
	 * a classified.
	 * 
	 */
	private void showDiscardDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert_warning);
		builder.setTitle("Änderungen verwerfen");
		builder.setMessage("Alle Änderungen der Kleinanzeige verwerfen?");

		// Leaving the editor happens only through this button, so back, home and cancel all ask
		// first.
		builder.setPositiveButton("Verwerfen", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				navigateUp();
			}
		}).setNegativeButton("Behalten", new OnClickListener() {
			// This does nothing on purpose. Closing the dialog keeps the edits.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Starts the save task for the given classified.
	 * 
	 * @param classified
	 */
	private void saveClassified(final UserConfig classified) {
		final ActivityClassifiedEdit.SaveTask task = new SaveTask(classified);
		// A String array, so the raw task hands doInBackground an array it can cast to String[].
		task.execute(new String[] { "" });
	}


	private void setProgress(final boolean progress) {
		// This is also called from the background thread, in the finally block of runSave, so the
		// change is posted to the UI thread.
		ActivityClassifiedEdit.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ActivityClassifiedEdit.this
						.setProgressBarIndeterminateVisibility(progress);
			}
		});
	}

	/**
	 * Support direct navigation to the parent.
	 */
	private void navigateUp() {
		final Intent upIntent = NavUtils.getParentActivityIntent(this);
		// If the parent is not in this task, the back stack is rebuilt. Otherwise the app returns
		// to the existing parent instance.
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent)
					.startActivities();
		} else {
			NavUtils.navigateUpTo(this, upIntent);
			finish();
		}
	}


	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to the editor fragment, which checks the request codes itself.
		// Nothing happens while no fragment is attached.
		final FragmentManager m = getSupportFragmentManager();
		final Fragment fragment = m.findFragmentById(R.id.activity_classifiededit_fragment);
		if( fragment != null ) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * Back never closes the editor directly; it always goes through the discard dialog.
	 */
	@Override
	public void onBackPressed() {
		showDiscardDialog();
	}
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature only works before setContentView. Calling it afterwards throws, so both
		// window features must be requested first.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		this.setContentView(R.layout.activity_classifiededit);

		if (this.getIntent() == null) {
			throw new IllegalArgumentException("No arguments given.");
		}

		// The extra is required and is passed on unchanged to the fragment under the fragment's
		// own key. Without it, onCreate throws.
		final String contactData = this.getIntent().getStringExtra(
				"ParamUserObj3489527");
		if (contactData == null) {
			throw new IllegalArgumentException("No userobject given.");
		}
		
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing one, and adding again would stack a second editor.
		if (savedInstanceState == null) {

			// create the new fragment
			final FragmentManager fragmentManager = this
					.getSupportFragmentManager();
			final FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			final FragmentClassifiedEdit fragment = new FragmentClassifiedEdit();
			final Bundle arguments = new Bundle();
			arguments.putString("ParamClassifiedObj54677643", contactData);
			fragment.setArguments(arguments);

			// add the new fragment
			fragmentTransaction.add(R.id.activity_classifiededit_fragment,
					fragment);
			fragmentTransaction.commit();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_activity_classifiededit,
				menu);
		return true;
	}

	
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		if (item.getItemId() == R.id.menu_classifiededit_save) {
			final FragmentManager fragmentManager = this
					.getSupportFragmentManager();
			final FragmentClassifiedEdit fragment = (FragmentClassifiedEdit) fragmentManager
					.findFragmentById(R.id.activity_classifiededit_fragment);
			// The save item needs the editor fragment added in onCreate. Its absence is a state
			// error.
			if (fragment == null) {
				throw new IllegalStateException("No user editor.");
			}
			saveClassified(fragment.getClassified());
			return true;
		}

		if (item.getItemId() == R.id.menu_classifiededit_cancel) {
			showDiscardDialog();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}


	/**
	 * Handle clicks on the navigation up button.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			showDiscardDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the keyboard stays hidden when returning from the camera
		// or gallery too.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	
	/**
	 * Internal task to save the classified.
	 */
	class SaveTask extends AsyncTask {


		final UserConfig classified;


		public SaveTask(final UserConfig classified) {
			this.classified = classified;

			// The constructor runs on the caller's thread, so progress is shown before execute
			// starts the background work.
			ActivityClassifiedEdit.this.setProgress(true);
		}


		@Override
		protected Object doInBackground(final Object[] arg) {

			return runSave((String[]) arg);
		}


		@Override
		protected void onPostExecute(final Object result) {

			// onPostExecute runs on the UI thread, which a toast needs. A stored classified has
			// already finished the editor, so only a failed save shows its toast.
			if (!ActivityClassifiedEdit.this.isFinishing()) {
				showSaveResult((XmlWritable) result);
			}
		}


		protected XmlWritable runSave(final String... arg) {
			try {
				final LookooApplication application = (LookooApplication) ActivityClassifiedEdit.this
						.getApplication();
				// A new classified gets its node key; it is stored like the app's other nodes and
				// synced. A failed store answers with its reason, a stored one leaves the editor.
				if (classified.getKey() == null) {
					classified.setId(application.getUserNodeKey());
				}
				try {
					application.commitNode(classified);
				} catch (final IOException e) {
					return new ErrorResponse(e.getMessage());
				}
				application.syncNow();
				ActivityClassifiedEdit.this.setResult(RESULT_OK, new Intent());
				ActivityClassifiedEdit.this.finish();
			} catch (final Exception e) {
				e.printStackTrace();

				return null;
			} finally {
				// Progress is reset on every path, including the exception path.
				ActivityClassifiedEdit.this.setProgress(false);
			}
			return null;
		}


		protected void showSaveResult(final XmlWritable result) {

			final Toast toast;
			// A failed save shows the failure text. Only an ErrorResponse adds its error text; any
			// other result, including null, gets the plain message.
			if( result instanceof ErrorResponse ) {
				final ErrorResponse error = (ErrorResponse) result;
				toast = Toast.makeText(ActivityClassifiedEdit.this,
						"Kann Änderungen nicht speichern. " + error.getErrorText(), Toast.LENGTH_SHORT);
			} else {
				toast = Toast.makeText(ActivityClassifiedEdit.this,
						"Kann Änderungen nicht speichern.", Toast.LENGTH_SHORT);
			}
			toast.show();
		}
	}
}
