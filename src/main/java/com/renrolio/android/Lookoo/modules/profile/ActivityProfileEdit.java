/*
 * Lets the user edit the profile held in a user config node through a hosted editor fragment.
 * onCreate reads the node id, shows the editor and registers a receiver that passes node-modified
 * broadcasts to it, and activity results are forwarded to it as well. Saving from the menu calls
 * the fragment's commitTemp and discardTemp, asks the application to sync and finishes with
 * RESULT_OK. Back, the home button and the cancel menu item all go through confirmCancel, which
 * may ask first and then leaves through navigateUp, where discardTemp is called before leaving.
 */
package com.renrolio.android.Lookoo.modules.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;

import java.io.IOException;

/**
 * Main activity for editing the user's profile.
 */
public class ActivityProfileEdit extends FragmentActivity {

    /**
     * Forwards node-modified broadcasts that carry a node id to the editor fragment, along with
     * the node type and the source of the change; nothing happens while no fragment is set.
     */
    class ProfileEditNodeReceiver extends BroadcastReceiver  {
        private ProfileEditNodeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NodeModifiedIntent.ACTION) == false) return;

            String id = NodeModifiedIntent.getNodeId(intent);
            if (id == null) return;
            if (editorFragment != null)
                editorFragment.handleNodeChange(id, NodeModifiedIntent.getNodeType(intent), NodeModifiedIntent.getModifiedBy(intent));
        }
    }

    private final ProfileEditNodeReceiver receiver = new ProfileEditNodeReceiver();


    /**
     * Main fragment with user edit panels.
     */
    private FragmentProfileEdit editorFragment = null;
    /**
     * UserConfig node.
     */
    private String userNodeId = null;
    /**
     * Access to application services.
     */
    private LookooApplication app = null;


    /**
     * Returns the request code 8952 it used, so the caller can match the result in its own
     * onActivityResult.
     */
    public static int start(Activity activity, String userConfigNodeId) {
        Intent i = new Intent(activity, ActivityProfileEdit.class);
        i.putExtra("ParamUserConfigNode3489527", userConfigNodeId);
        int uid = 8952;
        activity.startActivityForResult(i, uid);
        return uid;
    }

    /**
     * When the editor reports canClose() as false the screen is left at once without a dialog;
     * otherwise the user is asked, and only the destructive button leaves, while the keep button
     * just closes the dialog and editing goes on.
     */
    private void confirmCancel() {
        if (editorFragment != null && editorFragment.canClose() == false) {
            navigateUp();
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setIcon(R.drawable.alert_warning);
        dialogBuilder.setTitle(R.string.activity_profileedit_cancel_title);
        dialogBuilder.setMessage(R.string.activity_profileedit_cancel_question);
        dialogBuilder.setPositiveButton(R.string.activity_profileedit_cancel_destroy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                navigateUp();
            }
        }).setNegativeButton(R.string.activity_profileedit_cancel_keep, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.show();
    }

    /**
     * Fragment changes are posted to the UI thread and committed allowing state loss. This lets
     * the method be called from any thread, even after state was saved. The first call adds the
     * fragment unless one was restored; later calls put the same instance back with a fade.
     */
    private void showEditor(final String userConfig) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ta = ActivityProfileEdit.this.getSupportFragmentManager().beginTransaction();
                ta.disallowAddToBackStack();

                // The field is null after recreation, so the fragment restored into the container
                // is looked up first; only when none exists is a new one created for the given
                // node.
                if (ActivityProfileEdit.this.editorFragment == null)
                    ActivityProfileEdit.this.editorFragment = (FragmentProfileEdit) ActivityProfileEdit.this.getSupportFragmentManager().findFragmentById(R.id.activity_profileedit_fragment);

                if (ActivityProfileEdit.this.editorFragment == null) {

                    ActivityProfileEdit.this.editorFragment = FragmentProfileEdit.newInstance(userConfig);
                    ta.add(R.id.activity_profileedit_fragment, ActivityProfileEdit.this.editorFragment);

                } else {
                    ta.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ta.replace(R.id.activity_profileedit_fragment, ActivityProfileEdit.this.editorFragment);
                }
                ta.commitAllowingStateLoss();
            }
        });
    }

    /**
     * discardTemp runs before leaving, so every cancel path drops the fragment's temporary data.
     * If this activity runs outside the app's own task, a new task with the parent chain is
     * started; otherwise it navigates up to its parent and finishes.
     */
    private void navigateUp() {
        if (editorFragment != null)
            editorFragment.discardTemp();

        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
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
            finish();
        }
    }


    /**
     * commitTemp runs before discardTemp, and syncNow only after both. If an IOException is thrown
     * in the try block, no result is set, the error is logged, a toast is shown and the activity
     * stays open.
     */
    private void saveProfile() {
        try {

            if (editorFragment != null) {
                editorFragment.commitTemp();
                editorFragment.discardTemp();

                app.syncNow();

            } else {
                setResult(RESULT_CANCELED, new Intent());
            }

            setResult(RESULT_OK, new Intent());
            finish();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.activity_profileedit_storeerror_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every result is also passed on to the editor fragment, with the same request code, when one
     * is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (editorFragment != null)
            editorFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back does not leave directly; it goes through the same confirmation as the cancel menu item
     * and the home button.
     */
    @Override
    public void onBackPressed() {
        confirmCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; these enable the indeterminate
        // and regular progress indicators of the window.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        app = (LookooApplication)getApplication();
        app.getLogger().logScreen("ActivityProfileEdit");

        setContentView(R.layout.activity_profileedit);
        // Saved state overrides the intent extra, as in the other screens here; without a node id
        // the activity throws instead of starting.
        if (getIntent() != null) {
            userNodeId = getIntent().getStringExtra("ParamUserConfigNode3489527");
        }
        if (savedInstanceState != null) {
            userNodeId = savedInstanceState.getString("ParamUserConfigNode3489527");
        }
        if (userNodeId== null)
            throw new IllegalArgumentException("No usernode given.");

        showEditor(userNodeId);


        // Registered for the life of the activity and unregistered again in onDestroy.
        IntentFilter eventlistener = new IntentFilter(NodeModifiedIntent.ACTION);
        registerReceiver(receiver, eventlistener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_profileedit, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Save requires an editor fragment and throws IllegalStateException without one; cancel
        // shares the confirmation used by back and home.
        if (item.getItemId() == R.id.menu_profileedit_save) {
            if (editorFragment == null) throw new IllegalStateException("No user editor.");
            saveProfile();
            return true;
        }
        if (item.getItemId() == R.id.menu_profileedit_cancel) {
            confirmCancel();
            return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home (up) button is routed through the cancel confirmation instead of the default up
        // handling.
        if (id == android.R.id.home) {
            confirmCancel();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        Window w = getWindow();
        // Keeps the soft keyboard hidden each time the screen comes back to the foreground.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The node id is only stored when known; onCreate reads it back under the same key and
        // prefers it over the intent.
        if (userNodeId != null) outState.putString("ParamUserConfigNode3489527", userNodeId);
        super.onSaveInstanceState(outState);
    }
}
