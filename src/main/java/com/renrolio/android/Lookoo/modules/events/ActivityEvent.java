/*
 * Hosts one FragmentEvent for a single event node and swaps it when that node changes. onCreate
 * reads the node id from the launch intent or, after recreation, from saved state, shows the
 * fragment and then registers a receiver for node-modified broadcasts. The receiver rebuilds the
 * fragment when the event node itself changes and forwards any other change to the current
 * fragment's handleNodeChange. onSaveInstanceState keeps the id so a recreated activity shows the
 * same event.
 */
package com.renrolio.android.Lookoo.modules.events;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;

import unnamed.MessageType;
import unnamed.RelationList;

public class ActivityEvent extends FragmentActivity {
    /**
     * Returns the fixed request code so the caller can match it in its own onActivityResult.
     */
    public static int startEventActivity(Activity activity, String eventId) {
        Intent intent = new Intent(activity, ActivityEvent.class);
        intent.putExtra(PARAM_EVENT_NODE, eventId);
        int requestCode = REQUESTCODE_EVENT;
        activity.startActivityForResult(intent, requestCode);
        return requestCode;
    }

    private static final String PARAM_EVENT_NODE = "ParamEventNode5671231";
    private static final int REQUESTCODE_EVENT = 5383;

    /**
     * A single final instance, so onDestroy unregisters the same object that onCreate registered.
     */
    private final NodeModifiedReceiver receiver = new NodeModifiedReceiver();

    private FragmentEvent fragment = null;
    private String title = null;
    private String eventNode = null;

    class NodeModifiedReceiver extends BroadcastReceiver {
        private NodeModifiedReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NodeModifiedIntent.ACTION)) {
                String id = NodeModifiedIntent.getNodeId(intent);
                if (id == null) return;
                else {
                    // Example: a broadcast carrying the shown event's own id builds a fresh
                    // fragment; any other id, such as a relation list's, is passed to the current
                    // fragment to handle.
                    if (eventNode != null && eventNode.equals(id)) {
                        showFragment(eventNode);
                    } else { //inform the fragment
                        fragment.handleNodeChange(id, NodeModifiedIntent.getNodeType(intent), NodeModifiedIntent.getModifiedBy(intent));
                    }
                }
            }
        }
    }


    private void showFragment(final String nodeCode) {

        // Both onCreate and the broadcast receiver call this; posting to the UI thread keeps the
        // fragment transaction on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.disallowAddToBackStack();
                // After recreation the fragment manager may already hold a fragment in the
                // container; looking it up decides between add and replace, so two fragments are
                // never stacked in it.
                if (fragment == null) {
                    fragment = (FragmentEvent) getSupportFragmentManager().findFragmentById(R.id.activity_event_fragment);
                }
                if (fragment == null) {
                    fragment = FragmentEvent.newInstance(nodeCode);
                    trans.add(R.id.activity_event_fragment, fragment);
                } else {
                    fragment = FragmentEvent.newInstance(nodeCode);
                    trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    trans.replace(R.id.activity_event_fragment, fragment);
                }
                // Allowing state loss lets a broadcast that arrives after the state was saved
                // still swap the fragment; that change may not survive a later restore.
                trans.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for requests the fragment started arrive at the activity, so they are passed on
        // to the current fragment.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.activity_event);

        if (getIntent() != null) {
            eventNode = getIntent().getStringExtra(PARAM_EVENT_NODE);
        }
        // Saved state overrides the launch intent, so the id recorded by onSaveInstanceState wins
        // on recreation.
        if (savedInstanceState != null) {
            eventNode = savedInstanceState.getString(PARAM_EVENT_NODE);
        }

        // Without an id there is nothing to show, so creation fails at once.
        if (eventNode == null) {
            throw new IllegalArgumentException("No eventnode given.");
        }

        try {
            LookooApplication app = (LookooApplication) getApplication();

            RelationList fromContacts = (RelationList) app.getNode(app.getUserConfig().getFavoriteEventsId(), MessageType.Relations);
            if (fromContacts != null) {
                title = fromContacts.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends onCreate here, before the fragment is shown.
            return;
        }

        showFragment(eventNode);

        IntentFilter intentFilter = new IntentFilter(NodeModifiedIntent.ACTION);
        // Stays registered until onDestroy; it is only reached when the lookup above did not
        // throw.
        this.registerReceiver(receiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate returns before registering when the user config cannot be read.
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is swallowed.
            this.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null id is left out, and onCreate then falls back to the intent extra.
        if (eventNode != null) {
            outState.putString(PARAM_EVENT_NODE, eventNode);
        }
    }
}
