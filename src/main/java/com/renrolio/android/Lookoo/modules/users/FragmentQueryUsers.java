package com.renrolio.android.Lookoo.modules.users;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.ShowUserIntent;
import com.renrolio.android.Lookoo.list.QueryResultFragment;
import com.renrolio.android.Lookoo.modules.location.ActivityLocationManager;

import java.util.Date;

import unnamed.ChatRecord;
import unnamed.ChatViewHolder;
import unnamed.DialogItem;
import unnamed.EventItem;
import unnamed.ItemViewHolder;
import unnamed.ListQuery;
import unnamed.MessageItem;
import unnamed.MessageType;
import unnamed.MessageViewHolder;
import unnamed.NodeFiler;
import unnamed.QueryBase;
import unnamed.SystemMessage;
import unnamed.SystemMessageViewHolder;
import unnamed.UserConfig;
import unnamed.UserListAdapter;
import unnamed.UserQuery;
import unnamed.UserViewHolder;

/**
 * Fragment with query spinner to select a user query, and a list view
 * with the query result.
 */
public class FragmentQueryUsers extends QueryResultFragment {
	/**
	 * The click listener for selecting a query from spinner.
	 */
	private final AdapterView.OnItemSelectedListener itemSelectedListener = new QueryItemSelectedListener();
	/**
	 * Adapter for query spinner.
	 * 
	 * Will be derived from {@link #currentQueryList} via
	 * {@link #applyQueryList(String)}.
	 */
	private UserListAdapter queryAdapter = null;
	/**
	 * The query spinner in the action bar.
	 */
	private Spinner querySpinner = null;
	/**
	 * The query list whose queries fill the spinner, taken from
	 * ParamQueryList97175 in the arguments or the saved state.
	 */
	private ListQuery currentQueryList = null;

	/**
	 * Make a new instance for a given query list.
	 * 
	 * @param queryId
	 *            the selected user query or <code>null</code>.
	 * @param queryListId
	 *            the currently selected list.
	 */
	public static FragmentQueryUsers newInstance(String queryId,
			String queryListId) {
		// Both keys are always written, so a null queryId or queryListId is stored as a null
		// value.
		FragmentQueryUsers fragment = new FragmentQueryUsers();
		Bundle bundle = new Bundle();
		bundle.putString("ParamQuery938183", queryId);
		bundle.putString("ParamQueryList97175", queryListId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Select the given query in the spinner.
	 * 
	 * @param userQuery
	 *            If <code>null</code> or not in the adapter, select the
	 *            first item. Otherwise find it in adapter and select it.
	 */
	private void selectQueryItem(UserQuery userQuery) {
		/*
		 * The spinner does not exist until onCreateOptionsMenu().
		 */
		if (querySpinner == null)
			return;

		// Queries are matched by name, so the adapter position depends on getName() being unique
		// within the list.
		if (queryAdapter != null && userQuery != null) {
			int idxQueryItem = queryAdapter.positionOf(userQuery.getName());
			/*
			 * The adapter may not contain the query.
			 */
			if (idxQueryItem >= 0) {
				/*
				 * Mark the selection as made by the app, so that the
				 * selection listener ignores it.
				 */
				querySpinner.setTag(R.id.TAG_SYSTEM_SELECTED_ITEM, idxQueryItem);
				// The tag marks only this index, and the listener clears it on its next call, so
				// it suppresses a single selection event.
				querySpinner.setSelection(idxQueryItem, true);
				return;
			}
		}
		// No tag is set here, so if this change reaches the listener, it loads the first query as
		// if the user had picked it.
		querySpinner.setSelection(0, false);
	}

	/**
	 * The user has selected a query.
	 * 
	 * If the query was never read or has no result, show it as pending and
	 * reload it. If its result is outdated, show the old result while
	 * reloading. Otherwise show it as it is.
	 * 
	 * @param userQuery
	 *            the selected query
	 */
	private void loadQuery(UserQuery userQuery) {
		// A missing query resets the spinner to its first item instead of clearing the result
		// view.
		if (userQuery == null) {
			selectQueryItem((UserQuery) null);
			return;
		}

		boolean needRead = false;
		/*
		 * If we've never read the query, then need reading.
		 */
		if (userQuery.getLastRead() == null) {
			application.getLogger().printDebug(
					"Query '" + userQuery.getName() + "' never read, so reload.");
			needRead = true;
		}
		/*
		 * If query was read but has no result, then need reading.
		 */
		if (userQuery.getResult() == null) {
			application.getLogger().printDebug(
					"Query '" + userQuery.getName() + "' without result, so reload.");
			needRead = true;
		}
		// The old result is dropped so the pending view shows; the method then goes on to save and
		// reload.
		if (needRead) {
			/*
			 * Clear the old result.
			 */
			userQuery.setResult(null);
			setViewState(ViewState.Pending);
		} else if (!needsRefresh(userQuery)) {
			setQuery(userQuery);
			setViewState(ViewState.List);
			application.getLogger().printDebug("Queryresult is still valid.");
			return;
		} else {
			/*
			 * Reload while displaying.
			 */
			setViewState(ViewState.List);
			application.getLogger().printDebug(
					"Query '" + userQuery.getName() + "' has old result '"
							+ userQuery.getResult() + "', so reload while displaying.");
		}
		/*
		 * Mark the query as read now, save it and start reloading.
		 */
		try {
			application.getLogger().printDebug(
					"Saving query user '" + userQuery.getName() + "'.");
			// The read time is set before saving, so needsRefresh measures from now. A location
			// fix must come after this moment to force a refresh.
			userQuery.setLastRead(new Date(System.currentTimeMillis()));
			application.getFileStore().saveNode(userQuery, NodeFiler.NodeLocation.Client);
			setQuery(userQuery);
			setProgressVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The user pressed to edit the query.
	 * 
	 * Show the query editor for the current query.
	 */
	private void editQuery() {
		UserQuery userQuery = (UserQuery)getQuery();
		if (userQuery == null)
			return;
		// The editor gets only the query name and looks the node up itself.
		Intent intent = new Intent(getActivity(), ActivityQueryUser.class);
		intent.putExtra("ParamQueryUserNode5618143", userQuery.getName());
		startActivityForResult(intent, 8952);
	}

	/**
	 * Check if we need a refresh to the query.
	 * 
	 * Compare with reading time and last location fix.
	 * 
	 * @return <code>true</code> if we need a fresh query
	 */
	private boolean needsRefresh(QueryBase query) {
		/*
		 * Never read, so refresh.
		 */
		if (query.getLastRead() == null)
			return true;

		/*
		 * Always update if last result is older than 20 minutes.
		 */
		if (System.currentTimeMillis() - query.getLastRead().getTime() > 1200000L) {
			application.getLogger().printVerbose(
					"Query '" + query.getName() + "' needs refresh, last read "
							+ 1200000 + "ms ago.");
			return true;
		}
		/*
		 * If last location fix happened after reading query, then we'd
		 * better refresh query.
		 */
		if (application.getLastLocationFix() != null
				&& application.getLastLocationFix().after(query.getLastRead())) {
			application.getLogger().printVerbose(
					"Query '" + query.getName() + "' needs refresh, location changed.");
			return true;
		}
		return false;
	}

	/**
	 * A new query list has been selected, probably.
	 * 
	 * Set up the spinner adapter from the given query list.
	 * 
	 * @param queryListId
	 *            The ID of the query list, or <code>null</code>, in which
	 *            case there is no adapter and no query list.
	 */
	private void applyQueryList(String queryListId) {
		if (queryListId == null) {
			queryAdapter = null;
			currentQueryList = null;
		} else {
			/*
			 * Look up the list node.
			 */
			currentQueryList = findQueryList(queryListId);
			// An unknown list ID leaves both fields null, so the spinner gets no adapter and
			// onSaveInstanceState saves no list ID.
			queryAdapter = currentQueryList == null ? null : new UserListAdapter(
					application, application, currentQueryList);
		}
		// Before onCreateOptionsMenu only the fields are set; the menu code attaches the adapter
		// later.
		if (querySpinner != null) {

			/*
			 * The spinner already exists, so set the new adapter.
			 */
			querySpinner.setAdapter(queryAdapter);
			/*
			 * Keep the current query selected.
			 */
			selectQueryItem((UserQuery) getQuery());
		}
	}

	@Override
	public QueryBase parseQuery(String queryId) {
		// The ID is looked up as a user query node, so IDs of other node types give no user query.
		return findQuery(queryId);
	}

	@Override
	public void onChatSelected(ChatRecord chatItem, ChatViewHolder.ClickPlace clickedPlace,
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
	public void onMessageSelected(MessageItem textMessage, MessageViewHolder.ClickTarget clickTarget,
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
		if (inPerson == null)
			return;
		ShowUserIntent intent = new ShowUserIntent(inPerson.getId());
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Reload the query list if it was changed, and let the spinner adapter
	 * handle the change.
	 */
	@Override
	public boolean handleNodeChange(String nodeId, MessageType nodeType,
			NodeFiler.NodeLocation nodeLocation) {
		// The base class result is kept and only widened by the checks below.
		boolean didChange = super.handleNodeChange(nodeId, nodeType, nodeLocation);
		/*
		 * If the currently shown list was changed, need reload.
		 */
		if (currentQueryList != null && nodeId.equals(currentQueryList.getListId())) {
			applyQueryList(nodeId);
			didChange = true;
		}
		/*
		 * The query adapter contents could have changed.
		 */
		if (queryAdapter != null)
			didChange |= queryAdapter.onDataChanged(nodeId, nodeType, nodeLocation);
		return didChange;
	}

	/**
	 * Title for search query list.
	 */
	@Override
	public String getTitle() {
		return LookooApplication.getAppResources().getString(
				R.string.activity_users_listbyfilter_title);
	}

	/**
	 * Select the query list whose queries the spinner shows.
	 * 
	 * @param queryListId
	 *            The ID of the query list.
	 */
	public void selectQueryList(String queryListId) {
		applyQueryList(queryListId);
	}

	/**
	 * Find a query list.
	 * 
	 * @param ListId
	 *            the ID of the query list.
	 * 
	 * @return The list or <code>null</code> if not found.
	 */
	protected ListQuery findQueryList(String ListId) {
		return (ListQuery) application.getNode(ListId, MessageType.QueryList);
	}

	/**
	 * Find currently active user query.
	 * 
	 * @param QueryId
	 *            the queryId of current active user query.
	 * 
	 * @return The current query or <code>null</code> if not found.
	 */
	protected UserQuery findQuery(String QueryId) {
		return (UserQuery) application.getNode(QueryId, MessageType.QueryUser);
	}

	/**
	 * With a new instance, read from arguments.
	 * 
	 * With an old instance, read from instance state.
	 * 
	 * If there is no list ID, do not overwrite it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Arguments are applied first and saved state second, so a saved list ID overrides the
		// argument. A null ID keeps whatever was set before.
		if (arguments != null) {
			String queryListIdValue = arguments.getString("ParamQueryList97175");
			if (queryListIdValue != null)
				selectQueryList(queryListIdValue);
		}
		if (savedInstanceState != null) {
			String queryListIdValue = savedInstanceState.getString("ParamQueryList97175");
			if (queryListIdValue != null)
				selectQueryList(queryListIdValue);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		/*
		 * Inflate the menu; this adds items to action bar if it is
		 * present.
		 */
		inflater.inflate(R.menu.menu_activity_users, menu);
		/*
		 * The query spinner is the action view of the search item.
		 */
		MenuItem item = menu.findItem(R.id.menu_users_searchquery);
		// The menu item must define a Spinner as its action view, or this cast fails.
		querySpinner = (Spinner) item.getActionView();
		querySpinner.setAdapter(queryAdapter);
		querySpinner.setOnItemSelectedListener(itemSelectedListener);
		// onCreate may have set the adapter before the spinner existed, so the selection is
		// applied here.
		selectQueryItem((UserQuery) getQuery());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_users_editquery:
			editQuery();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Save the current query list ID.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// With no list, no ID is saved, so a restored instance falls back to the list ID in its
		// arguments.
		if (currentQueryList != null)
			outState.putString("ParamQueryList97175", currentQueryList.getListId());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Class to handle selecting a query from spinner.
	 */
	class QueryItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			/*
			 * If application has no valid position, do nothing. Instead,
			 * take to position view.
			 */
			if (!application.hasValidCoordinates()) {
				Intent intent = new Intent(getActivity(), ActivityLocationManager.class);
				startActivityForResult(intent, 8276);        	
			}
			else {
				Object selectedObject = parent.getTag(R.id.TAG_SYSTEM_SELECTED_ITEM);
				// The tag is cleared on every handled selection, so a mark affects only the next
				// event.
				parent.setTag(R.id.TAG_SYSTEM_SELECTED_ITEM, null);
				/*
				 * If the selection was made by the application, skip it.
				 */
				if (!(selectedObject instanceof Integer && position == (Integer)selectedObject)) {
					/*
					 * No query list is set.
					 */
					if (null == queryAdapter)
						return;
					UserQuery selectedQuery = queryAdapter.getQuery(position);						
					application.getLogger().printDebug(
							"On query event item " + position + " selected results in query "
									+ selectedQuery + ".");

					// The selected entry is fetched again from the application by name and type
					// before loading.
					UserQuery newQuery = (UserQuery)application.getNode(selectedQuery.getName(), selectedQuery.getType());
					/*
					 * Load query, depending on current cache status.
					 */
					loadQuery(newQuery);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// do nothing
		}
	}
}
