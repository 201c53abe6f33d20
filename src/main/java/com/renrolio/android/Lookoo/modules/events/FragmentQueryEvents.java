/*
 * Shows the results of one event query chosen from a spinner in the options bar, with the
 * spinner's choices built from a named query list. The list name comes from the fragment arguments
 * or saved state, and applyQueryList turns it into an adapter. The spinner only exists once the
 * options menu is built, so the adapter is bound both there and in applyQueryList. A spinner pick
 * fetches the query node again and hands it to loadQueryEvent, which shows the stored result,
 * shows it while a refresh runs, or clears it and waits.
 */
package com.renrolio.android.Lookoo.modules.events;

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
import com.renrolio.android.Lookoo.intents.ShowEventIntent;
import com.renrolio.android.Lookoo.list.QueryResultFragment;
import com.renrolio.android.Lookoo.modules.location.ActivityLocationManager;

import java.util.Date;

import unnamed.ChatRecord;
import unnamed.ChatViewHolder;
import unnamed.DialogItem;
import unnamed.EventItem;
import unnamed.EventQuery;
import unnamed.ItemViewHolder;
import unnamed.ListQuery;
import unnamed.MessageItem;
import unnamed.MessageType;
import unnamed.MessageViewHolder;
import unnamed.NodeFiler;
import unnamed.QueryBase;
import unnamed.QueryEventAdapter;
import unnamed.SystemMessage;
import unnamed.SystemMessageViewHolder;
import unnamed.UserConfig;
import unnamed.UserViewHolder;

public class FragmentQueryEvents extends QueryResultFragment {

    //
    // Private constants.
    //
    private final AdapterView.OnItemSelectedListener itemSelectedListener = new ItemSelectedListener();

    //
    // Private member variables.
    //
    private QueryEventAdapter queryAdapter = null;
    /**
     * Null until onCreateOptionsMenu inflates the menu; code that touches it returns early while
     * it is null.
     */
    private Spinner searchSpinner = null;
    /**
     * A null list name in applyQueryList leaves this unchanged, so handleNodeChange can still
     * match its id; onSaveInstanceState stores that id.
     */
    private ListQuery queryList = null;

    //
    //  - FRAGMENT FACTORY METHODS.
    //

    public static FragmentQueryEvents newInstance(String queryDate, String listName) {
        // Both values go into the arguments bundle, which is kept when the system recreates the
        // fragment; onCreate reads the list name back under the same key.
        FragmentQueryEvents ff= new FragmentQueryEvents();
        Bundle args= new Bundle();
        args.putString("ParamQuery938183", queryDate);
        args.putString("ParamQueryList56783", listName);
        ff.setArguments(args);
        return ff;
    }


    //
    //  - LOCAL HELPER METHODS.
    //

    private void selectQuery(EventQuery query) {
        if(searchSpinner == null) return;

        if(queryAdapter != null && query != null) {
            int selectedIndex = queryAdapter.indexOfEvent(query.getName());
            if(0 <= selectedIndex) {
                // The index is tagged before setSelection so that ItemSelectedListener sees the
                // callback this causes as programmatic and skips reloading.
                searchSpinner.setTag(R.id.TAG_SYSTEM_SELECTED_ITEM, selectedIndex);
                searchSpinner.setSelection(selectedIndex, true);
                return;
            }
        }

        // With no adapter, a null query or a query missing from the adapter, the first entry is
        // selected without animation.
        searchSpinner.setSelection(0, false);
    }

    /**
     * A query that was never read, has no result, or has dates the adapter reports as changed is
     * cleared, and the view waits. A fresh stored result is shown and nothing is saved. Otherwise
     * the old result stays visible during the refresh. Only the first and last paths reach the
     * save below, and a null query just resets the spinner.
     */
    private void loadQueryEvent(EventQuery query) {
        if(query == null) {
            selectQuery((EventQuery) null);
            return;
        }

        boolean reload = false;
        if(query.getReadTime() == null) {
            application.getLogger().printInfo("Query '" + query.getName() + "' never read, so reload.");
            reload = true;
        }
        if(query.getResult() == null) {
            application.getLogger().printInfo("Query '" + query.getName() + "' without result, so reload.");
            reload = true;
        }
        // updateDates runs whenever an adapter exists, even when a reload has already been decided
        // above.
        if(queryAdapter != null && queryAdapter.updateDates(query)) {
            application.getLogger().printInfo("Query '" + query.getName() + "' with changed date, so reload.");
            reload = true;
        }
        if(reload) {
            // Clear the result to force a reload.
            query.setResult(null);
            setViewState(ViewState.Pending);
        } else if(!isResultOutdated(query)) {
            // Show the old query.
            setQuery(query);
            setViewState(ViewState.List);
            application.getLogger().printInfo("Queryresult is still valid.");
            return;
        } else {
            // Old results should be reloaded, but meanwhile shown the old stuff.
            setViewState(ViewState.List);
            application.getLogger().printInfo("Query '" + query.getName() + "' has old result '" + query.getResult() + "'," + " so reload while displaying.");
        }

        // Save the query with its new read time.
        try {
            application.getLogger().printInfo("Saving query event '" + query.getName() + "'.");
            // Stamping the read time is what lets isResultOutdated report fresh on a later pick
            // within twenty minutes, unless a newer location fix arrives.
            query.setReadTime(new Date(System.currentTimeMillis()));
            application.getFileStore().saveNode(query, NodeFiler.NodeLocation.Client);
            setQuery(query);

            setProgressVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: a query read 25 minutes ago is 1,500,000 ms old, which is over the 1,200,000 ms
     * limit, so it is outdated. A query read 5 minutes ago is outdated only if the application's
     * last location fix is later than its read time.
     */
    private boolean isResultOutdated(QueryBase query) {
        if(query.getReadTime() == null) {
            return true;
        }

        final long recently = 20 * 60 * 1000;

        if(System.currentTimeMillis() - query.getReadTime().getTime() > recently) {
            application.getLogger().printVerbose("Query '" + query.getName() + "' needs refresh, last read " + recently + "ms ago.");
            return true;
        }
        if(application.getLastLocationFix() != null && application.getLastLocationFix().after(query.getReadTime())) {
            application.getLogger().printVerbose("Query '" + query.getName() + "' needs refresh, location changed.");
            return true;
        }

        return false;
    }

    /**
     * A non-null name replaces both the list and the adapter; a null name drops only the adapter.
     */
    private void applyQueryList(String listName) {
        if(listName != null) {
            // queryAdapter becomes null when the list is not found. queryList keeps its previous value
            // when listName is null.
            queryList = findQueryList(listName);
            queryAdapter = (queryList == null) ? null : new QueryEventAdapter(application, application, queryList);
        } else {
            queryAdapter = null;
        }
        if(searchSpinner == null) return;

        searchSpinner.setAdapter(queryAdapter);
        selectQuery((EventQuery) getQuery());
    }


    //
    // - GLOBAL SUCCESSOR METHODS.
    //

    @Override
    public QueryBase parseQuery(String queryJson) {
        // The string is not parsed; it is looked up as the name of a query event node.
        return findQueryEvent(queryJson);
    }

    @Override
    public void onDialogSelected(DialogItem source, ItemViewHolder.ClickPlace clickPlace, String clickValue) {
    }

    @Override
    public void onChatSelected(ChatRecord source, ChatViewHolder.ClickPlace clickPlace, String clickValue) {
    }

    @Override
    public void onEventSelected(EventItem source) {
        if(source == null) return;

        // The event is opened through a broadcast that carries its token.
        Intent intent= new ShowEventIntent(source.getToken());
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onMessageSelected(MessageItem source, MessageViewHolder.ClickTarget clickTarget, String clickValue) {
    }

    @Override
    public void onUserSelected(UserConfig source, UserViewHolder.ClickTarget clickTarget, String clickValue) {
    }

    @Override
    public void onSystemMessageSelected(SystemMessage source, SystemMessageViewHolder.ClickTarget clickTarget, String clickValue) {
    }


    //
    //  - SUPERCLASS METHODS.
    //

    @Override
    public boolean handleNodeChange(String token, MessageType type, NodeFiler.NodeLocation location) {
        // The adapter's handleUpdate below is combined with a non-short-circuit |, so it runs even
        // when the change was already handled.
        boolean handled = super.handleNodeChange(token, type, location);

        // Handle query list changes.
        if(queryList != null && token.equals(queryList.getListId())) {
            applyQueryList(token);
            handled = true;
        }

        // Propagate node changes to the adapter.
        return handled | ((queryAdapter == null) ? false : queryAdapter.handleUpdate(token, type, location));
    }

    @Override
    public String getTitle() {
        return LookooApplication.getAppResources().getString(R.string.activity_events_listbydate_title);
    }

    public void setQueryList(String name) {
        // Before onCreate there is no application yet: onCreate applies the list from the arguments.
        if(application == null) {
            getArguments().putString("ParamQueryList56783", name);
            return;
        }
        applyQueryList(name);
    }


    //
    //  - PROTECTED METHODS TO OVERWRITE.
    //

    protected ListQuery findQueryList(String name) {
        // Both lookups fetch the node by name and type from the application and cast it;
        // subclasses may override them.
        return (ListQuery) application.getNode(name, MessageType.QueryList);
    }

    protected EventQuery findQueryEvent(String name) {
        return (EventQuery) application.getNode(name, MessageType.QueryEvent);
    }


    //
    //  - LIFECYCLE METHODS.
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are applied first and saved state second, so a list id saved by
        // onSaveInstanceState wins when both exist.
        Bundle args = getArguments();
        if(args != null) {
            String data= args.getString("ParamQueryList56783");
            if(data != null) {
                setQueryList(data);
            }
        }

        if(savedInstanceState != null) {
            String data= savedInstanceState.getString("ParamQueryList56783");
            if(data != null) {
                setQueryList(data);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_activity_events, menu);

        MenuItem menuSearch= menu.findItem(R.id.menu_events_searchquery);
        // The spinner is the search item's action view; binding here covers a list that was
        // applied before the menu existed.
        searchSpinner= (Spinner) menuSearch.getActionView();
        searchSpinner.setAdapter(queryAdapter);
        searchSpinner.setOnItemSelectedListener(itemSelectedListener);
        selectQuery((EventQuery) getQuery());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_events_newentry) {
            Intent intent = new Intent(getActivity(), ActivityEventsAdd.class);
            startActivityForResult(intent, 7762);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        if(queryList != null) {
            args.putString("ParamQueryList56783", queryList.getListId());
        }
        super.onSaveInstanceState(args);
    }


    //
    // - LOCAL INNER CLASSES.
    //

    class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private ItemSelectedListener() {
        }

        /**
         * Usable coordinates are checked first, then a callback matching the tag left by
         * selectQuery is ignored, and only then is the picked query loaded.
         */
        @Override
        public void onItemSelected(AdapterView<?> spinnerView, View selectedView, int selectedPosition, long selectedId) {
            // Without valid coordinates the location manager opens and the pick is not loaded.
            if(! application.hasValidCoordinates()) {
                Intent intent = new Intent(getActivity(), ActivityLocationManager.class);
                startActivityForResult(intent, 8276);
                return;
            }
            Object oldRowObj = spinnerView.getTag(R.id.TAG_SYSTEM_SELECTED_ITEM);
            // Clearing the tag on every callback means it suppresses at most one; a later user
            // pick of the same row loads normally.
            spinnerView.setTag(R.id.TAG_SYSTEM_SELECTED_ITEM, null);
            if(oldRowObj instanceof Integer) {
                int oldRow = (Integer) oldRowObj;
                if(selectedPosition == oldRow) {
                    return;
                }
            }

            if(queryAdapter == null) return;

            EventQuery newQuery = queryAdapter.getEventAt(selectedPosition);
            application.getLogger().printInfo("On query event item " + selectedPosition + " selected results in query " + newQuery + ".");
            // The adapter entry supplies only the name and type; the node fetched from the
            // application carries the stored read time and result.
            EventQuery reloadQuery = (EventQuery) application.getNode(newQuery.getName(), newQuery.getType());

            loadQueryEvent(reloadQuery);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
