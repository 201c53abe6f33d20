/*
 * Lists the favorite events as a RelationsFragment, ordered by the events they point to.
 * parseQuery loads the RelationList in the EnsureTempWrite fetch mode and reorders it in place
 * with reorderFavorites. That method resolves each relation's target event, sorts the events with
 * EventComparator and rebuilds the list from them. Only event taps react, broadcasting an intent
 * to show the event; the other selection callbacks do nothing.
 */
package com.renrolio.android.Lookoo.modules.events;

import android.os.Bundle;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.ShowEventIntent;
import com.renrolio.android.Lookoo.list.RelationsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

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
import unnamed.Relation;
import unnamed.RelationList;
import unnamed.SystemMessage;
import unnamed.UserConfig;

public class FragmentMeFavEvents extends RelationsFragment {

    public static FragmentMeFavEvents newInstance(String otherUser, boolean relatesMe) {
        FragmentMeFavEvents ret = new FragmentMeFavEvents();
        Bundle args = new Bundle();
        // The relatesMe flag is stored only together with a user; a null user leaves the bundle
        // empty.
        if (otherUser != null) {
            args.putString("ParamRelation723167", otherUser);
            args.putBoolean("ParamRelationRelatesMe356277", relatesMe);
        }
        ret.setArguments(args);
        return ret;
    }


    private void reorderFavorites(RelationList list) {
        if (list == null) return;

        ArrayList<EventItem> events = new ArrayList<EventItem>();
        HashMap<String, Relation> relations = new HashMap<String, Relation>();
        // Relations with no target id, or whose event cannot be loaded, are skipped and so
        // disappear from the list when it is rebuilt.
        for (Relation r : list) {
            if (r.getToId() == null) continue;
            EventItem event = (EventItem)application.getNode(r.getToId(), MessageType.Event);
            if (event == null) continue;
            events.add(event);
            // Keyed by event token, so if two relations point to one event the later one wins;
            // that relation is then added once for each copy of the event.
            relations.put(event.getToken(), r);
        }
        Collections.sort(events, new EventComparator());
        // The list is cleared and refilled in place, so the object parseQuery returns is the same
        // one it loaded.
        list.clear();
        for (EventItem item : events) {
            list.add(relations.get(item.getToken()));
        }
    }

    @Override
    public RelationList parseQuery(String result) {
        RelationList list = (RelationList) application.getNodeInMode(result, MessageType.Relations, LookooApplication.FetchMode.EnsureTempWrite);
        // Reordering happens on every query result, before the list is handed back.
        reorderFavorites(list);
        return list;
    }

    @Override
    public String getTitle() {
        return LookooApplication.getAppResources().getString(R.string.activity_events_favoritelist_title);
    }

    @Override
    public void onEventSelected(EventItem event) {
        if (event == null) return;

        // The event is identified by its token, the same id FragmentEvent is created with.
        ShowEventIntent intent = new ShowEventIntent(event.getToken());
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onChatSelected(ChatRecord target, ChatViewHolder.ClickPlace place, String clickValue) {
    }

    @Override
    public void onDialogSelected(DialogItem dialog, ItemViewHolder.ClickPlace place, String clickValue) {

    }

    @Override
    public void onMessageSelected(MessageItem target, MessageViewHolder.ClickTarget place, String clickValue) {

    }

    @Override
    public void onSystemMessageSelected(SystemMessage target, SystemMessageViewHolder.ClickTarget place, String clickValue) {

    }

    @Override
    public void onUserSelected(UserConfig target, UserViewHolder.ClickTarget place, String clickValue) {

    }

    class EventComparator implements Comparator<Object> {
        private EventComparator() {}

        @Override
        public int compare(Object i1, Object i2) {
            // Null or non-event items compare as equal. Collections.sort is stable, so
            // such pairs keep their current relative order.
            if (i1 == null || i2 == null) return 0;
            if (!(i1 instanceof EventItem) || !(i2 instanceof EventItem)) return 0;

            EventItem lhs = (EventItem) i1;
            EventItem rhs = (EventItem) i2;

            // Long events sort after all others, whatever their dates.
            if (lhs.isLongEvent() && !rhs.isLongEvent()) return 1;
            if (!lhs.isLongEvent() && rhs.isLongEvent()) return -1;

            // Within a group, undated events sort after dated ones.
            if (lhs.getStartDate() == null) return rhs.getStartDate() == null ? 0 : 1;
            // Example: among short events, one starting the 1st comes before one starting the 5th,
            // and one with no start date comes last.
            if (rhs.getStartDate() == null) return -1;

            // Dated events in the same group sort by ascending start date.
            return lhs.getStartDate().compareTo(rhs.getStartDate());
        }
    }

}
