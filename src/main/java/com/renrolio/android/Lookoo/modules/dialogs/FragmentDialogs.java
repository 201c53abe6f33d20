/*
 * Lists relations as a RelationsFragment and turns item taps into app-wide broadcasts. newInstance
 * stores the optional relation node in the arguments, and parseQuery resolves a query result into
 * a RelationList through the application. Chat and dialog taps queue the tapped node for upload
 * and then, unless the photo was tapped, broadcast an intent to show it. User taps broadcast a
 * show-user intent directly, and event, message and system-message taps are ignored.
 */
package com.renrolio.android.Lookoo.modules.dialogs;

import android.os.Bundle;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.ShowChatIntent;
import com.renrolio.android.Lookoo.intents.ShowDialogIntent;
import com.renrolio.android.Lookoo.intents.ShowUserIntent;
import com.renrolio.android.Lookoo.list.RelationsFragment;

import unnamed.ChatRecord;
import unnamed.ChatViewHolder;
import unnamed.ItemViewHolder;
import unnamed.MessageViewHolder;
import unnamed.SystemMessageViewHolder;
import unnamed.UserViewHolder;
import unnamed.DialogItem;
import unnamed.EventItem;
import unnamed.MessageItem;
import unnamed.MessageType;
import unnamed.RelationList;
import unnamed.SystemMessage;
import unnamed.UserConfig;

public class FragmentDialogs extends RelationsFragment {
    public static FragmentDialogs newInstance(String relationsNode) {
        FragmentDialogs ret = new FragmentDialogs();
        Bundle args = new Bundle();
        // A null node leaves the key absent from the bundle rather than storing null under it;
        // FragmentMeFavEvents uses the same key string.
        if (relationsNode != null) args.putString("ParamRelation723167", relationsNode);
        ret.setArguments(args);
        return ret;
    }

    @Override
    public String getTitle() {
        return LookooApplication.getAppResources().getString(R.string.activity_dialoglist_title);
    }

    @Override
    public RelationList parseQuery(String result) {
        // A null node passes through the cast as null; a node of another class throws
        // ClassCastException.
        return (RelationList)application.getNode(result, MessageType.Relations);
    }

    @Override
    public void onChatSelected(ChatRecord target, ChatViewHolder.ClickPlace place, String clickValue) {
        if (target == null) return;

        //open the chat activity
        LookooApplication app = (LookooApplication) getActivity().getApplication();
        app.getUserConfig();
        // The chat is queued for upload on every tap, photo taps included, because the photo check
        // comes after it.
        app.queueNodeForUpload(target);
        // Photo taps end here, so they update the upload queue but never open the chat.
        if (place == ChatViewHolder.ClickPlace.Photo) return;

        ShowChatIntent intent = new ShowChatIntent(target.getId());
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onEventSelected(EventItem event) {
    }

    @Override
    public void onDialogSelected(DialogItem dialog, ItemViewHolder.ClickPlace place, String clickValue) {
        if (dialog == null) return;

        //open the dialog activity
        LookooApplication app = (LookooApplication) getActivity().getApplication();
        app.getUserConfig();
        // Same order as for chats: queue first, then stop on photo taps before broadcasting.
        app.queueNodeForUpload(dialog);
        if (place == ItemViewHolder.ClickPlace.Photo) return;

        ShowDialogIntent intent = new ShowDialogIntent(dialog.getId());
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onMessageSelected(MessageItem target, MessageViewHolder.ClickTarget place, String clickValue) {

    }

    @Override
    public void onSystemMessageSelected(SystemMessage target, SystemMessageViewHolder.ClickTarget place, String clickValue) {
    }

    @Override
    public void onUserSelected(UserConfig target, UserViewHolder.ClickTarget place, String clickValue) {
        if (target == null) return;

        ShowUserIntent intent = new ShowUserIntent(target.getId());
        getActivity().sendBroadcast(intent);
    }

}
