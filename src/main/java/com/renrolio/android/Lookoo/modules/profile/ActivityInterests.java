/*
 * Hosts the interests list fragment for one interests node and keeps it informed about node
 * changes. The node id and temp flag come from the start intent, are replaced by saved state after
 * recreation, and are handed to the fragment when it is first added. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy forwards each node-modified broadcast to
 * the fragment while the screen exists.
 */
package com.renrolio.android.Lookoo.modules.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;

/**
 * Activity hosting the interests list of a user.
 *
 *         Die Aktivität verwaltet die Interessenliste(n) eines Benutzers und
 *         ermöglicht es, der Liste(n) Interessen bzw Interessensthemen
 *         hinzuzufügen und zu daraus zu entfernen.
 */
public class ActivityInterests extends FragmentActivity {

    /**
     * Passes node-modified broadcasts on to the fragment together with the node type and change
     * source; broadcasts without a node id, or arriving while no fragment is set, are dropped.
     */
    class InterestsNodeReceiver extends BroadcastReceiver  {
        private InterestsNodeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NodeModifiedIntent.ACTION) == false) return;

            String id = NodeModifiedIntent.getNodeId(intent);
            if (id == null) return;
            if (fragment != null)
                fragment.onNodeModified(id, NodeModifiedIntent.getNodeType(intent), NodeModifiedIntent.getModifiedBy(intent));
        }
    }

    private final InterestsNodeReceiver receiver = new InterestsNodeReceiver();

    /**
     * Boolean indicating that data will be handled in temp mode.
     */
    private boolean temporary = false;
    /**
     * ID of the interest node.
     */
    private String interestsNodeId = null;


    /**
     * Main fragment with interests list.
     */
    private FragmentInterests fragment = null;

    /**
     * Starts the screen for a result with request code 7261; the extras use the same keys that
     * onCreate and onSaveInstanceState read and write.
     */
    public static void start(Activity activity, String nodeId, boolean temp) {
        Intent i = new Intent(activity, ActivityInterests.class);
        i.putExtra("ParamTemp468716", temp);
        i.putExtra("ParamRelationID8472778", nodeId);
        activity.startActivityForResult(i, 7261);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interests);

        Intent startIntent = getIntent();
        if (startIntent != null) {
            temporary = startIntent.getBooleanExtra("ParamTemp468716", false);
            interestsNodeId = startIntent.getStringExtra("ParamRelationID8472778");
        }
        // Saved state wins over the intent, so values restored after recreation replace the ones
        // the activity was started with; without a node id the activity refuses to start.
        if (savedInstanceState != null) {
            temporary = savedInstanceState.getBoolean("ParamTemp468716");
            interestsNodeId = savedInstanceState.getString("ParamRelationID8472778");
        }
        if (interestsNodeId == null)
            throw new IllegalArgumentException("No interestsnode given.");

        // After recreation the fragment manager has already restored the fragment into its
        // container, so a new one is only created and added when none is found there.
        fragment = (FragmentInterests) getSupportFragmentManager().findFragmentById(R.id.activity_interests_fragment);
        if (fragment == null) {
            FragmentTransaction ta = getSupportFragmentManager().beginTransaction();
            fragment = FragmentInterests.newInstance(interestsNodeId, temporary);
            ta.add(R.id.activity_interests_fragment, fragment);
            ta.commit();
        }

        // Registration here pairs with the unregister in onDestroy, so the receiver is active for
        // the whole life of the activity.
        IntentFilter eventlistener = new IntentFilter(NodeModifiedIntent.ACTION);
        registerReceiver(receiver, eventlistener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("ParamTemp468716", temporary);
        outState.putString("ParamRelationID8472778", interestsNodeId);
    }

}
