/*
 * Shows the results of a query in a vertical RecyclerView, switching between a pending frame and a
 * list frame. onCreate rebuilds the query from arguments or saved state through the subclass's
 * parseQuery and creates one adapter. That adapter forwards item clicks to the abstract
 * on...Selected methods. onCreateView attaches the adapter to a fresh RecyclerView, and setQuery,
 * setQueryKeepScroll and onResume push the query into it and pick the view state. handleNodeChange
 * re-applies the query when the server changed the node named by the query string. The recycle
 * listener cancels image work for rows that leave the screen.
 */
package com.renrolio.android.Lookoo.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import unnamed.ActivityModule;
import unnamed.ChatRecord;
import unnamed.ChatViewHolder;
import unnamed.PhotoKeyHolder;
import unnamed.DialogItem;
import unnamed.EventItem;
import unnamed.EventListBase;
import unnamed.EventQuery;
import unnamed.ItemViewHolder;
import unnamed.MessageItem;
import unnamed.MessageType;
import unnamed.MessageViewHolder;
import unnamed.NodeFiler.NodeLocation;
import unnamed.PhraseQuery;
import unnamed.QueryBase;
import unnamed.StatusMessageParser;
import unnamed.SystemMessage;
import unnamed.SystemMessageViewHolder;
import unnamed.UserConfig;
import unnamed.UserQuery;
import unnamed.UserViewHolder;

public abstract class QueryResultFragment<QUERY extends QueryBase> extends Fragment implements ActivityModule
{
    /**
     * Set in onCreate from the hosting activity; the recycle listener does nothing while it is
     * still null.
     */
    public LookooApplication application;
    /**
     * Stays null until arguments, saved state or a setter supply a query. A null query yields the
     * Pending state and the generic empty text.
     */
    private QUERY query = null;

    /**
     * A single listener instance is installed on every RecyclerView this fragment creates.
     */
    private final RecycleListener recycleListener = new RecycleListener();

    /**
     * Returns early when the fragment has no view yet. Pending shows the pending frame, hides the
     * list and turns the progress indicator on; List does the reverse.
     */
    protected void setViewState(final ViewState state)
    {
        if (getView() == null) return;
        final View pend = getView().findViewById(R.id.queryresult_frame_pending);
        final View list = getView().findViewById(R.id.queryresult_frame_list);
        if (state == ViewState.Pending)
        {
            pend.setVisibility(View.VISIBLE);
            list.setVisibility(View.INVISIBLE);
            setProgressVisible(true);
        }
        else if (state == ViewState.List)
        {
            pend.setVisibility(View.INVISIBLE);
            list.setVisibility(View.VISIBLE);
            setProgressVisible(false);
        }
    }

    /**
     * Assigned in onCreateView; setQuery and setQueryKeepScroll use it without a null check, so
     * they need a created view.
     */
    private RecyclerView recyclerView = null;
    /**
     * Built once in onCreate. Because the instance is retained, the same adapter is reattached to
     * each new RecyclerView.
     */
    private EventListBase adapter = null;

    /**
     * Must accept the string returned by getQueryString, because that string is what
     * onSaveInstanceState stores and onCreate parses back.
     */
    protected abstract QUERY parseQuery(String query);

    /**
     * Posts the change through runOnUiThread, so callers on any thread can use it. It is skipped
     * while the fragment is detached from an activity.
     */
    protected void setProgressVisible(final boolean visible)
    {
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.setProgressBarIndeterminateVisibility(visible);
            }
        });
    }

    @Override
    public boolean handleNodeChange(final String nodeId, final MessageType msgType, final NodeLocation modifiedBy)
    {
        boolean ok = false;
        // Only server-side changes to the node whose id equals the query string re-parse and
        // re-apply the query, keeping the scroll position.
        if (query != null && modifiedBy == NodeLocation.Server && nodeId.equals(query.getQueryString()))
        {
            setQueryKeepScroll(parseQuery(query.getQueryString()));
            ok = true;
        }
        // Uses |= so the adapter refresh runs even when the query branch already returned true.
        if (adapter != null) ok |= adapter.refreshEntry(nodeId, msgType, modifiedBy);
        return ok;
    }

    /**
     * Always jumps back to the top. A null query, or a query whose results are still null, shows
     * Pending; otherwise it shows List.
     */
    public void setQuery(final QUERY query)
    {
        this.query = query;
        recyclerView.scrollToPosition(0);
        adapter.setQuery(query);
        setViewState(query == null || query.getResults() == null ? ViewState.Pending : ViewState.List);
    }

    /**
     * Like setQuery, but when results exist it restores the first visible row and its pixel offset
     * after swapping the data.
     */
    public void setQueryKeepScroll(final QUERY query)
    {
        this.query = query;
        if (query == null || query.getResults() == null)
        {
            adapter.setQuery(query);
            setViewState(ViewState.Pending);
        }
        else
        {
            // An welcher Stelle stehen wir aktuell?
            final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            // If the first visible index is 0 or 1, v stays null and the offset becomes 0. At
            // index 7 with that row's top at -40, the list is restored to position 7 at offset
            // -40.
            final int index = llm.findFirstVisibleItemPosition();
            final View v = index <= 1 ? null : (index == RecyclerView.NO_POSITION ? null : llm.findViewByPosition(index));
            final float top = v == null ? 0 : v.getTop();

            // Wir stehen in einer Liste, also nicht am Seitenanfang
            adapter.setQuery(query);
            // The adapter is given the new query before the scroll is restored, so the scroll
            // applies to the new data.
            setViewState(ViewState.List);

            // Scrollen...
            llm.scrollToPositionWithOffset(index, (int) top);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance, along with its query and adapter, when the activity is recreated;
        // only the view is rebuilt.
        setRetainInstance(true);
        application = (LookooApplication) getActivity().getApplication();

        // Parameter einlesen
        final Bundle args = getArguments();
        if (args != null)
        {
            // The same key is used for the arguments and for the saved state in
            // onSaveInstanceState.
            final String queryString = args.getString("ParamQuery938183");
            if (queryString != null)
            {
                query = parseQuery(queryString);
            }
        }
        // Read after the arguments, so a saved query replaces the one from the arguments.
        if (savedInstanceState != null)
        {
            final String queryString = savedInstanceState.getString("ParamQuery938183");
            if (queryString != null)
            {
                query = parseQuery(queryString);
            }
        }

        // An anonymous adapter subclass that routes each item type's click to the matching
        // abstract handler of this fragment.
        adapter = new EventListBase(application)
        {
            @Override
            public String getWelcomeText()
            {
                // Picks the empty text from the query's runtime type: for example, a UserQuery
                // gives list_users_empty. A null or other query gives list_empty.
                final int resid = QueryResultFragment.this.query instanceof EventQuery ? R.string.list_events_empty : (QueryResultFragment.this.query instanceof UserQuery ? R.string.list_users_empty : (QueryResultFragment.this.query instanceof PhraseQuery ? R.string.list_phrase_empty : R.string.list_empty));
                return StatusMessageParser.formatInfo(resid);
            }

            @Override
            public void bindChat(final ChatRecord entry, final ChatViewHolder.ClickPlace place, final String clickValue)
            {
                onChatSelected(entry, place, clickValue);
            }

            @Override
            public void bindDialog(final DialogItem entry, final ItemViewHolder.ClickPlace place, final String clickValue)
            {
                onDialogSelected(entry, place, clickValue);
            }

            @Override
            public void bindEvent(final EventItem entry)
            {
                onEventSelected(entry);
            }

            @Override
            public void bindMessage(final MessageItem entry, final MessageViewHolder.ClickTarget target, final String clickValue)
            {
                onMessageSelected(entry, target, clickValue);
            }

            @Override
            public void bindSystemMessage(final SystemMessage entry, final SystemMessageViewHolder.ClickTarget target, final String clickValue)
            {
                onSystemMessageSelected(entry, target, clickValue);
            }

            @Override
            public void bindUser(final UserConfig entry, final UserViewHolder.ClickTarget target, final String clickValue)
            {
                onUserSelected(entry, target, clickValue);
            }
        };

        setHasOptionsMenu(true);
    }

    protected abstract void onChatSelected(ChatRecord entry, ChatViewHolder.ClickPlace place, String clickValue);

    protected abstract void onDialogSelected(DialogItem entry, ItemViewHolder.ClickPlace place, String clickValue);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment_queryresult, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.queryresult_listview);

        // The RecyclerView is declared fixed-size, so adapter changes do not resize it.
        recyclerView.setHasFixedSize(true);

        // Lets recycled rows cancel their pending image loads.
        recyclerView.setRecyclerListener(recycleListener);

        // use a linear layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onDestroyView()
    {
        // The retained adapter outlives this view, so the view is detached from it here.
        if (recyclerView != null) recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    protected abstract void onEventSelected(EventItem entry);

    protected abstract void onMessageSelected(MessageItem entry, MessageViewHolder.ClickTarget target, String clickValue);

    protected abstract void onSystemMessageSelected(SystemMessage entry, SystemMessageViewHolder.ClickTarget target, String clickValue);

    protected abstract void onUserSelected(UserConfig entry, UserViewHolder.ClickTarget target, String clickValue);

    /**
     * Returns the current query, which may be null.
     */
    protected QUERY getQuery()
    {
        return query;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Pushes the kept query into the adapter again once the fragment is visible. The state is
        // chosen by whether its results are null.
        if (query != null)
        {
            adapter.setQuery(query);
            setViewState(query == null || query.getResults() == null ? ViewState.Pending : ViewState.List);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        if (query != null)
        {
            // Only the query string is saved, and onCreate turns it back into a query through
            // parseQuery. Nothing is saved when the query is null.
            outState.putString("ParamQuery938183", query.getQueryString());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The two visual states handled by setViewState.
     */
    public enum ViewState
    {
        Pending, List
    }

    /**
     * When a row holder that exposes a photo key is recycled, it cancels both the image loader's
     * and the image downloader's work for that key. Rows without a key are skipped.
     */
    class RecycleListener implements RecyclerView.RecyclerListener
    {
        private RecycleListener()
        {
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder)
        {
            // Returns early before onCreate has assigned the application.
            if (application == null) return;
            if (holder instanceof PhotoKeyHolder)
            {
                final String key = ((PhotoKeyHolder) holder).getPhotoKey();
                if (key != null)
                {
                    application.getImageLoader().cancel(key);
                    application.getImageDownloader().cancel(key);
                }
            }
        }
    }
}
