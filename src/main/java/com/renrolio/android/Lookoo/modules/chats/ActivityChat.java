/*
 * Hosts a FragmentMessages for one chat, given either directly by a chat node id or indirectly by
 * a user config id from which a chat is resolved. The ids come from start's extras or from saved
 * state. onCreate requires at least one of them and calls openChat, which settles the chat id and
 * adds or replaces the fragment on the UI thread. While the fragment exists, node-modified
 * broadcasts and activity results are forwarded to it. The receiver lives from onCreate to
 * onDestroy.
 */
package com.renrolio.android.Lookoo.modules.chats;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.Toast;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;

import unnamed.ChatRecord;
import unnamed.ChatResolver;
import unnamed.MessageType;
import unnamed.NodeFiler;

public class ActivityChat extends FragmentActivity {

    private final ChatNodeReceiver receiver = new ChatNodeReceiver();
    /**
     * Stays null when openChat could not resolve a chat, which is why the receiver and
     * onActivityResult check it before forwarding.
     */
    private FragmentMessages messagesFragment = null;
    private String userConfigId = null;
    private String chatNodeId = null;

    /**
     * Either id may be null, as long as one of them is set by the time onCreate runs. The returned
     * 8672 is the request code used.
     */
    public static int start(final Activity currentActivity, final String chatNodeId, final String userConfigId) {
        Intent intent = new Intent(currentActivity, ActivityChat.class);
        intent.putExtra("ParamChatNode9542381", chatNodeId);
        intent.putExtra("ParamUserConfigId3425361", userConfigId);
        currentActivity.startActivityForResult(intent, 8672);
        return 8672;
    }

    /**
     * With no chat node id, the chat is resolved from the user config, and its id is
     * used as the fragment's chat id. If resolution fails, a toast is shown and no fragment is
     * created.
     */
    private void openChat(final String chatNodeId, final String userConfigId) {
        // A given chat node id is used as is, and the user config id is then never consulted.
        String nodeid = chatNodeId;
        if (chatNodeId == null) {
            LookooApplication application = (LookooApplication) getApplication();
            ChatResolver chatresolver = new ChatResolver(application);
            ChatRecord chatrecord = chatresolver.findChat(userConfigId);
            // On failure the method returns before any fragment transaction, so messagesFragment
            // keeps whatever value it had.
            if (chatrecord == null) {
                Toast.makeText(this, "Kann Dialog nicht anlegen.", Toast.LENGTH_LONG).show();
                return;
            }
            // When isLastFromTemp reports true, a second toast is shown as well. In both cases the
            // found record's id becomes the chat id.
            if (chatresolver.isLastFromTemp()) {
                Toast.makeText(this, "Neuer Dialog.", Toast.LENGTH_LONG).show();
            }
            nodeid = chatrecord.getId();
        }
        // A final copy is needed so that the anonymous Runnable can capture it.
        final String displayName = nodeid;
        // When this is called from onCreate, the code is already on the UI thread, so
        // runOnUiThread runs the transaction at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.disallowAddToBackStack();
                // A fragment restored into the container is picked up first. Otherwise the first
                // call adds the fragment. Later calls replace it with a fade, and the back stack is
                // never used.
                if (messagesFragment == null) {
                    messagesFragment = (FragmentMessages) getSupportFragmentManager()
                            .findFragmentById(R.id.activity_messages_fragment);
                }
                if (messagesFragment == null) {
                    messagesFragment = FragmentMessages.newInstance(displayName);
                    transaction.add(R.id.activity_messages_fragment, messagesFragment);
                } else {
                    messagesFragment = FragmentMessages.newInstance(displayName);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.activity_messages_fragment, messagesFragment);
                }
                // Allows the commit even after state has been saved; in that case the change is
                // not part of the saved state.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that results of activities started from the messages fragment reach it.
        if (messagesFragment != null)
            messagesFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK and an empty intent, in place of the default back
        // handling.
        this.setResult(RESULT_OK, new Intent());
        this.finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_chat);
        if (this.getIntent() != null) {
            this.chatNodeId = this.getIntent().getStringExtra("ParamChatNode9542381");
            this.userConfigId = this.getIntent().getStringExtra("ParamUserConfigId3425361");
        }
        // Saved values take precedence over the intent extras. Because null fields are not saved,
        // an absent key becomes null here.
        if (savedInstanceState != null) {
            this.chatNodeId = savedInstanceState.getString("ParamChatNode9542381");
            this.userConfigId = savedInstanceState.getString("ParamUserConfigId3425361");
        }
        // Either id is enough. When both are present, openChat uses the chat node id.
        if ((this.chatNodeId == null) && (this.userConfigId == null)) {
            throw new IllegalArgumentException("No chatnode oder user config node given.");
        }
        this.openChat(this.chatNodeId, this.userConfigId);
        IntentFilter filter = new IntentFilter(NodeModifiedIntent.ACTION);
        this.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.chatNodeId != null) outState.putString("ParamChatNode9542381", this.chatNodeId);
        if (this.userConfigId != null) outState.putString("ParamUserConfigId3425361", this.userConfigId);
    }

    class ChatNodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // All three values are read before the null check, but they are only used when a
            // fragment exists.
            String nodeId = NodeModifiedIntent.getNodeId(intent);
            NodeFiler.NodeLocation location = NodeModifiedIntent.getModifiedBy(intent);
            MessageType nodeType = NodeModifiedIntent.getNodeType(intent);
            // no fragment exists when the chat could not be opened
            if (messagesFragment == null)
                return;
            messagesFragment.handleNodeChange(nodeId, nodeType, location);
        }
    }
}
