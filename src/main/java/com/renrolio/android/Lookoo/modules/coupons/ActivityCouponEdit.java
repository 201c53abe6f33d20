package com.renrolio.android.Lookoo.modules.coupons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import java.io.IOException;

import unnamed.UserConfig;

/**
 * Hosts one FragmentCouponEdit in R.id.activity_couponedit_fragment. Back, the cancel menu item
 * and the home button all go through the discard confirmation rather than leaving at once.
 */
public class ActivityCouponEdit extends FragmentActivity {

  private void showDiscardDialog() {
    AlertDialog.Builder b = new AlertDialog.Builder(this);

    b.setIcon(R.drawable.alert_warning);

    b.setTitle("Änderungen verwerfen");
    b.setMessage("Alle Änderungen der Coupondaten verwerfen?");

    b.setPositiveButton("Verwerfen", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Only the "Verwerfen" button leaves the screen. "Behalten" just closes the dialog and the
        // edits stay.
        navigateUp();
      }
    }).setNegativeButton("Behalten", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    b.show();
  }

  private void navigateUp() {
    Intent upIntent = NavUtils.getParentActivityIntent(this);
    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
      // This activity is NOT part of this app's task, so create a new task when navigating up, with a synthesized back stack.
      TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
    }
    else {
      // This activity is part of this app's task, so simply navigate up to the logical parent activity.
      NavUtils.navigateUpTo(this, upIntent);
      finish();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results of requests started through the activity arrive only here. They are passed to the
    // fragment, which tells camera and gallery results apart itself. Nothing is forwarded when the
    // container is empty.
    Fragment listFragment = getSupportFragmentManager().findFragmentById(R.id.activity_couponedit_fragment);
    if (listFragment != null) {
      listFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    showDiscardDialog();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, or the call throws.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    requestWindowFeature(Window.FEATURE_PROGRESS);
    setContentView(R.layout.activity_couponedit);

    // Dependent id given as parameter?
    Intent intent = getIntent();
    if (intent == null) {
      throw new IllegalArgumentException("No arguments given.");
    }
    // May be null when the extra is missing. It is passed on unchanged to the fragment under the
    // key "ParamClassifiedObj54677643".
    String userConfigParam = intent.getStringExtra("ParamUserObj3489527");

    // Add the fragment level 0.
    if (savedInstanceState != null) {
      // Nothing to do. No need to re-add fragments. They are restored by the fragment manager.
    }
    else {
      // Add the fragment if no state is saved.
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();

      Fragment fragmentEdit;
      fragmentEdit = new FragmentCouponEdit();
      Bundle argsEdit = new Bundle();
      argsEdit.putString("ParamClassifiedObj54677643", userConfigParam);
      fragmentEdit.setArguments(argsEdit);
      ft.add(R.id.activity_couponedit_fragment, fragmentEdit);
      ft.commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_activity_couponedit, menu);
    return true;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    if (item.getItemId() == R.id.menu_couponedit_save) {
      // The cast assumes the container holds the FragmentCouponEdit added in onCreate.
      FragmentCouponEdit userEditor = ((FragmentCouponEdit)getSupportFragmentManager().findFragmentById(R.id.activity_couponedit_fragment));
      if (userEditor == null) {
        throw new IllegalStateException("No user editor.");
      }
      saveCoupon(userEditor.getCoupon());
      return true;
    }
    else if (item.getItemId() == R.id.menu_couponedit_cancel) {
      showDiscardDialog();
      return true;
    }
    return super.onMenuItemSelected(featureId, item);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == android.R.id.home) {
      showDiscardDialog();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the keyboard stays hidden each time the screen comes back.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  /**
   * Stores the coupon as a node of the app (a new one gets its key), starts a sync and leaves the
   * editor. A failed store keeps the editor open.
   */
  private void saveCoupon(UserConfig value) {
    LookooApplication app = (LookooApplication)getApplication();
    try {
      if (value.getKey() == null) {
        value.setId(app.getUserNodeKey());
      }
      app.commitNode(value);
      app.syncNow();
      setResult(RESULT_OK, new Intent());
      finish();
    }
    catch (IOException e) {
      e.printStackTrace();
      Toast.makeText(this, "Kann Coupon nicht speichern.", Toast.LENGTH_SHORT).show();
    }
  }
}
