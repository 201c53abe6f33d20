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
 * Relation list of users who love me.
 */
public class FragmentUserLoveMe extends RelationsFragment {
	/**
	 * Make a new instance for a given relation list.
	 * 
	 * @param relationId
	 *            the selected list or <code>null</code>.
	 */
	public static FragmentUserLoveMe newInstance(String relationId) {
		// With a null relationId neither key is put, so the bundle stays empty.
		FragmentUserLoveMe fragment = new FragmentUserLoveMe();
		Bundle bundle = new Bundle();
		if (relationId != null) {
			// The relation ID and the true flag are always set as a pair.
			bundle.putString("ParamRelation723167", relationId);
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
		// The ID is resolved as a Relations node and cast to RelationList.
		return (RelationList)application.getNode(relationId, MessageType.Relations);
	}

	/**
	 * Only user entries react to clicks in this list; every other item callback does nothing.
	 */
	@Override
	public void onMessageSelected(MessageItem textMessage, MessageViewHolder.ClickTarget clickTarget,
			String clickValue){
		// do nothing
		
	}

	@Override
	public void onDialogSelected(DialogItem dialogItem, ItemViewHolder.ClickPlace clickPlace,
			String clickValue){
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
		// A null user is ignored. Click target and click value do not change the result.
		if (inPerson == null)
			return;
		ShowUserIntent intent = new ShowUserIntent(inPerson.getId());
		// getActivity() must be non-null here, so this runs only while the fragment is attached.
		getActivity().sendBroadcast(intent);
	}
	@Override
	public String getTitle() {
		return LookooApplication.getAppResources().getString(R.string.activity_relations_user_love_me);
	}
}
