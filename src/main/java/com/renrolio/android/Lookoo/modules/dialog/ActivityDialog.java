/*
 * Hosts a FragmentDialog for one dialog node, found by its dialog id or, when none is given,
 * looked up or created for a user config id. startDialog launches it for result, and onCreate
 * takes the ids from the intent, lets saved state override them, shows the fragment and registers
 * a receiver that passes node-modified broadcasts on to that fragment. onDestroy unregisters the
 * receiver, and Back finishes with RESULT_OK.
 */
package com.renrolio.android.Lookoo.modules.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.Toast;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;

import unnamed.MessageType;
import unnamed.DialogItem;
import unnamed.EventLoader;
import unnamed.NodeFiler;

public class ActivityDialog extends FragmentActivity {

  /**
   * Unpacks node id, type and modifying location from the broadcast and hands them to the current
   * fragment; broadcasts that arrive while no fragment is set are dropped.
   */
  class NodeModifiedReceiver extends BroadcastReceiver {

    private NodeModifiedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String id = NodeModifiedIntent.getNodeId(intent);
      NodeFiler.NodeLocation location = NodeModifiedIntent.getModifiedBy(intent);
      MessageType type = NodeModifiedIntent.getNodeType(intent);
      if (dialogFragment != null) {
        dialogFragment.handleNodeChange(id, type, location);
      }
    }
  }

  /**
   * Returns the request code it used, 8672, so the caller can match the result in its own
   * onActivityResult.
   */
  public static int startDialog(Activity activity, String dialogId, String userConfigId) {
    Intent startIntent = new Intent(activity, ActivityDialog.class);
    startIntent.putExtra("ParamDialogId9542381", dialogId);
    startIntent.putExtra("ParamUserConfigId3425361", userConfigId);
    activity.startActivityForResult(startIntent, 8672);
    return 8672;
  }

  /**
   * One receiver per activity; onCreate registers it and onDestroy unregisters it, so the two
   * calls must stay paired.
   */
  private final NodeModifiedReceiver receiver = new NodeModifiedReceiver();

  private FragmentDialog dialogFragment = null;
  private String userConfigId = null;
  private String dialogId = null;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (dialogFragment != null) {
      dialogFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // Back skips any prompt and always reports RESULT_OK with an empty intent.
    setResult(Activity.RESULT_OK, new Intent());
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    requestWindowFeature(Window.FEATURE_PROGRESS);

    setContentView(R.layout.activity_dialog);

    // Dependent id given as parameter?
    Intent params = getIntent();
    if (params != null) {
      dialogId = params.getStringExtra("ParamDialogId9542381");
      userConfigId = params.getStringExtra("ParamUserConfigId3425361");
    }

    // Saved state wins over the intent extras; a key that was not saved yields null here.
    if (savedInstanceState != null) {
      dialogId = savedInstanceState.getString("ParamDialogId9542381");
      userConfigId = savedInstanceState.getString("ParamUserConfigId3425361");
    }

    // Check if something is specified.
    if (dialogId == null && userConfigId == null) {
      // At least one of the two ids is required; with both null nothing could be shown or created.
      throw new IllegalArgumentException("No dialognode oder user config node given.");
    }

    showDialog(dialogId, userConfigId);

    // Register the broadcast receiver for node modifications.
    IntentFilter filter = new IntentFilter(NodeModifiedIntent.ACTION);
    registerReceiver(receiver, filter);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Unregister the receiver.
    unregisterReceiver(receiver);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only non-null ids are written; after showDialog has created a dialog, dialogId holds the new
    // id, so a recreated activity reopens that dialog.
    if (dialogId != null) {
      outState.putString("ParamDialogId9542381", dialogId);
    }
    if (userConfigId != null) {
      outState.putString("ParamUserConfigId3425361", userConfigId);
    }
  }

  /**
   * Without a dialog id, EventLoader finds or creates the dialog for the user config and its id is
   * stored in dialogId; if that fails, a toast is shown and the fragment container stays empty.
   */
  private void showDialog(String initialDialogId, String userConfigId) {
    final String id;

    // Null. The dialog does not exist.
    if (initialDialogId == null) {
      LookooApplication app = ((LookooApplication)getApplication());
      EventLoader loader = new EventLoader(app);
      DialogItem obj = loader.findOrCreateDialog(userConfigId);
      if (obj == null) {
        Toast.makeText(this, "Kann Dialog nicht anlegen.", Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, "Neuer Dialog.", Toast.LENGTH_LONG).show();
      id = dialogId = obj.getId();
    }
    else {
      id = initialDialogId;
    }

    // The fragment transaction is run through runOnUiThread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.disallowAddToBackStack();
        if (dialogFragment == null) {
          // A fragment the fragment manager restored into the container is picked up first, so add
          // is used only when the container is empty.
          dialogFragment = (FragmentDialog) fm.findFragmentById(R.id.activity_messages_fragment);
        }
        if (dialogFragment == null) {
          dialogFragment = FragmentDialog.newInstance(id);
          ft.add(R.id.activity_messages_fragment, dialogFragment);
        }
        else {
          // An existing fragment is not reused but swapped for a new one for id, with a fade
          // transition.
          dialogFragment = FragmentDialog.newInstance(id);
          ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
          ft.replace(R.id.activity_messages_fragment, dialogFragment);
        }
        // Lets the commit go through even after the activity state was saved, at the cost that the
        // change may not be kept in that state.
        ft.commitAllowingStateLoss();
      }
    });

  }

}
