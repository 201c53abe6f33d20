/*
 * Chat-list fragment built on RelationsFragment that turns list taps into broadcasts. parseQuery
 * fetches the relation list for a query text. A chat tap queues the chat for upload and then opens
 * either the other participant or the chat's dialog, and a user tap opens that user. Dialog,
 * message, event and system-message taps have empty handlers.
 */
package com.renrolio.android.Lookoo.modules.chats;

import android.os.Bundle;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.ShowDialogIntent;
import com.renrolio.android.Lookoo.intents.ShowUserIntent;
import com.renrolio.android.Lookoo.list.RelationsFragment;

import java.util.List;

import unnamed.ChatRecord;
import unnamed.ChatViewHolder;
import unnamed.DialogItem;
import unnamed.EventItem;
import unnamed.ItemViewHolder;
import unnamed.ListItem;
import unnamed.MessageItem;
import unnamed.MessageViewHolder;
import unnamed.MessageType;
import unnamed.RelationList;
import unnamed.SystemMessage;
import unnamed.SystemMessageViewHolder;
import unnamed.UserConfig;
import unnamed.UserViewHolder;

public class FragmentChats extends RelationsFragment {

    /**
     * The argument is left out when rootInternalId is null.
     */
    public static FragmentChats newInstance(final String rootInternalId) {
        FragmentChats fragment = new FragmentChats();
        Bundle args = new Bundle();
        if (rootInternalId != null)
            args.putString("ParamRelation723167", rootInternalId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The query text is used as a node id and fetched as a Relations node through the inherited
     * application field. The cast requires that node to be a RelationList.
     */
    @Override
    public RelationList parseQuery(final String txt) {
        return (RelationList) application.getNode(txt, MessageType.Relations);
    }

    @Override
    public void onDialogSelected(DialogItem item, ItemViewHolder.ClickPlace clickPlace, String clickValue) {

    }

    @Override
    public void onMessageSelected(MessageItem item, MessageViewHolder.ClickTarget clickTarget, String clickValue) {

    }

    @Override
    public void onEventSelected(EventItem item) {

    }

    @Override
    public void onChatSelected(ChatRecord item, ChatViewHolder.ClickPlace clickPlace, String clickValue) {
        if (item == null)
            return;
        final LookooApplication application = (LookooApplication) getActivity().getApplication();
        final UserConfig localUser = application.getUserConfig();
        // Queued on every non-null tap, before deciding what to open and whatever the click place.
        application.queueChatForUpload(item);
        // A photo tap opens the other participant, but only in two-person chats. The local user is
        // recognised by their id matching the participant title, and only the first other
        // participant is shown.
        if (clickPlace == ChatViewHolder.ClickPlace.Photo) {
            List<ListItem> participants = item.getItems();
            // With participants [local user, other], the loop skips the local user and broadcasts
            // for the other. With one or three participants nothing is opened.
            if ((participants != null) && (participants.size() == 2)) {
                for (ListItem chatparticipant : participants) {
                    if (localUser.getId().equals(chatparticipant.getTitle()))
                        continue;
                    // The participant's title is passed as the user id.
                    ShowUserIntent showUser = new ShowUserIntent(chatparticipant.getTitle());
                    getActivity().sendBroadcast(showUser);
                    break;
                }
            }
        } else {
            // Any other click target opens the dialog by the chat's id.
            ShowDialogIntent showDialog = new ShowDialogIntent(item.getId());
            getActivity().sendBroadcast(showDialog);
        }
    }

    @Override
    public void onSystemMessageSelected(SystemMessage item, SystemMessageViewHolder.ClickTarget clickTarget, String clickValue) {

    }

    @Override
    public void onUserSelected(UserConfig item, UserViewHolder.ClickTarget clickTarget, String clickValue) {
        if (item == null)
            return;
        // Opens the tapped user by id; a null item does nothing.
        ShowUserIntent showUser = new ShowUserIntent(item.getId());
        getActivity().sendBroadcast(showUser);
    }

    @Override
    public String getTitle() {
        return LookooApplication.getAppResources().getString(R.string.activity_chatlist_title);
    }
}
