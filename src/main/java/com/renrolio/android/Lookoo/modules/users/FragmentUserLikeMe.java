package com.renrolio.android.Lookoo.modules.users;

import android.os.Bundle;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.ShowUserIntent;
import com.renrolio.android.Lookoo.list.RelationsFragment;

import unnamed.ChatViewHolder;
import unnamed.ItemViewHolder;
import unnamed.MessageItem;
import unnamed.MessageType;
import unnamed.MessageViewHolder;
import unnamed.RelationList;
import unnamed.SystemMessage;
import unnamed.SystemMessageViewHolder;
import unnamed.UserConfig;
import unnamed.UserViewHolder;
import unnamed.ChatRecord;
import unnamed.DialogItem;
import unnamed.EventItem;

/**
 * Relation list of users who like me.
 */
public class FragmentUserLikeMe extends RelationsFragment {
	/**
	 * Make a new instance for a given relation list.
	 * 
	 * @param relationId
	 *            the selected list or <code>null</code>.
	 */
	public static FragmentUserLikeMe newInstance(String relationId) {
		// A null relationId gives an empty bundle, with neither the relation ID nor the flag set.
		FragmentUserLikeMe fragment = new FragmentUserLikeMe();
		Bundle bundle = new Bundle();
		if (relationId != null) {
			bundle.putString("ParamRelation723167", relationId);
			// The flag is set to true only together with a relation ID.
			bundle.putBoolean("ParamRelationRelatesMe356277", true);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Find the relation list node by ID.
	 */
	@Override
	public RelationList parseQuery(String relationId){
		// The ID is looked up as a Relations node and cast to RelationList.
		return (RelationList)application.getNode(relationId, MessageType.Relations);
	}

	/**
	 * This list reacts only to user clicks; all other item kinds are ignored.
	 */
	@Override
	public void onMessageSelected(MessageItem textMessage, MessageViewHolder.ClickTarget clickTarget,
			String clickValue){
		// do nothing
		
	}

	@Override
	public void onDialogSelected(DialogItem dialogItem, ItemViewHolder.ClickPlace clickPlace,
			String clickValue) {
		// do nothing
		
	}

	@Override
	public void onEventSelected(EventItem eventItem){
		// do nothing
		
	}

	@Override
	public void onChatSelected(ChatRecord chatItem, ChatViewHolder.ClickPlace clickedPlace,
			String clickValue){
		// do nothing
		
	}

	@Override
	public void onSystemMessageSelected(SystemMessage systemMessage, SystemMessageViewHolder.ClickTarget clickTarget,
			String clickValue){
		// do nothing
		
	}

	/**
	 * Broadcast a request to show the clicked user.
	 */
	@Override
	public void onUserSelected(UserConfig inPerson, UserViewHolder.ClickTarget clickTarget, String clickValue){
		// A null user is ignored. Click target and click value make no difference.
		if (inPerson == null)
			return;
		ShowUserIntent intent = new ShowUserIntent(inPerson.getId());
		// This needs the fragment to be attached, because getActivity() is used for the broadcast.
		getActivity().sendBroadcast(intent);
	}
	@Override
	public String getTitle() {
		return LookooApplication.getAppResources().getString(R.string.activity_relations_user_like_me);
	}
}
