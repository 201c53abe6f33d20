/*
 * Presents the users of one relations node through RelationsFragment. newInstance writes the node
 * id and a false flag into the arguments, and parseQuery reads that node from the application as a
 * RelationList. getTitle gives this list's own title string. Selecting a user sends a
 * ShowUserIntent broadcast with the user's id, while selections of chats, dialogs, events,
 * messages and system messages do nothing.
 */
package com.renrolio.android.Lookoo.modules.users;

import android.os.Bundle;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.ShowUserIntent;
import com.renrolio.android.Lookoo.list.RelationsFragment;

import unnamed.ChatRecord;
import unnamed.ChatViewHolder;
import unnamed.DialogItem;
import unnamed.EventItem;
import unnamed.ItemViewHolder;
import unnamed.MessageItem;
import unnamed.MessageType;
import unnamed.MessageViewHolder;
import unnamed.RelationList;
import unnamed.SystemMessage;
import unnamed.SystemMessageViewHolder;
import unnamed.UserConfig;
import unnamed.UserViewHolder;

public class FragmentMeLoveUsers extends RelationsFragment {
	public static FragmentMeLoveUsers newInstance(String relationsNode) {
		FragmentMeLoveUsers fragment = new FragmentMeLoveUsers();

		Bundle args = new Bundle();
		// Without a node the arguments are left empty.
		if(relationsNode!= null) {
			args.putString("ParamRelation723167", relationsNode);
			args.putBoolean("ParamRelationRelatesMe356277", false);
		}
		fragment.setArguments(args);

		return fragment;
	}
	/**
	 * A public no-argument constructor is required so the framework can recreate the fragment from
	 * its arguments.
	 */
	public FragmentMeLoveUsers() {
		super();
	}
	@Override
	public RelationList parseQuery(String relationsNode) {
		// The lookup asks for a Relations-type node and casts it; a missing node is returned as
		// null.
		return (RelationList) application.getNode(relationsNode, MessageType.Relations);
	}
	@Override
	public String getTitle() {
		return LookooApplication.getAppResources().getString(R.string.activity_relations_me_love_user);
	}
	@Override
	public void onChatSelected(ChatRecord chat, ChatViewHolder.ClickPlace target, String clickValue) {
		// Non-user rows, this one included, have no action here.
		;
	}
	@Override
	public void onDialogSelected(DialogItem dialog, ItemViewHolder.ClickPlace target, String clickValue) {
		;
	}
	@Override
	public void onEventSelected(EventItem event) {
		;
	}
	@Override
	public void onMessageSelected(MessageItem message, MessageViewHolder.ClickTarget target, String clickValue) {
		;
	}
	@Override
	public void onSystemMessageSelected(SystemMessage system, SystemMessageViewHolder.ClickTarget target, String clickValue) {
		;
	}
	@Override
	public void onUserSelected(UserConfig user, UserViewHolder.ClickTarget target, String clickValue) {
		// A null user is ignored; the profile opens through a broadcast carrying the user's
		// id.
		if(user == null)
			return;
		ShowUserIntent intent = new ShowUserIntent(user.getId());
		getActivity().sendBroadcast(intent);
	}
}
