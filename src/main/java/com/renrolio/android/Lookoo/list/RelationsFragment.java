/*
 * Shows a relation list in a vertical RecyclerView and forwards item clicks to abstract handlers.
 * onCreate rebuilds the RelationList and the relatesMe flag from arguments or saved state through
 * parseQuery, then creates one adapter. The adapter's empty text depends on the relation type, the
 * cause and relatesMe. onCreateView attaches the retained adapter to a new RecyclerView, onResume
 * pushes the relations in and shows the list, and onDestroyView detaches it again. Node changes
 * are passed only to the adapter. The recycle listener cancels image work for rows that are
 * recycled.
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
import unnamed.ItemViewHolder;
import unnamed.MessageItem;
import unnamed.MessageType;
import unnamed.MessageViewHolder;
import unnamed.NodeFiler.NodeLocation;
import unnamed.RelationCause;
import unnamed.RelationList;
import unnamed.RelationListBase;
import unnamed.RelationType;
import unnamed.StatusMessageParser;
import unnamed.SystemMessage;
import unnamed.SystemMessageViewHolder;
import unnamed.UserConfig;
import unnamed.UserViewHolder;

public abstract class RelationsFragment extends Fragment implements ActivityModule
{
    /**
     * Set in onCreate from the activity; the recycle listener ignores recycled rows while it is
     * null.
     */
    protected LookooApplication application;
    /**
     * The relation list being shown. It is null until arguments or saved state provide one, and
     * while null the adapter is not filled.
     */
    protected RelationList query = null;
    /**
     * Chooses between the texts for others relating to me and me relating to others, and is passed
     * on to the adapter. It defaults to false when absent.
     */
    protected boolean relatesMe = false;

    private final RecycleListener recycleListener = new RecycleListener();

    /**
     * Unlike QueryResultFragment, this has no null-view guard, so it must only run while the view
     * exists. Pending shows the pending frame and progress; List shows the list and hides
     * progress.
     */
    protected void setViewState(final ViewState state)
    {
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
     * Assigned in onCreateView and set back to null in onDestroyView.
     */
    private RecyclerView recyclerView = null;
    /**
     * Created once in onCreate and kept with the retained instance across view rebuilds.
     */
    private RelationListBase adapter = null;

    /**
     * Must parse the string produced by RelationList.serialize, since onSaveInstanceState stores
     * exactly that.
     */
    protected abstract RelationList parseQuery(String query);

    /**
     * Runs the change on the UI thread, so any thread may call it. It does nothing when no
     * activity is attached.
     */
    protected void setProgressVisible(final boolean visible)
    {
        final Activity activity = getActivity();
        if (activity == null)
        {
            return;
        }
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
        if (adapter != null)
        {
            ok |= adapter.refreshEntry(nodeId, msgType, modifiedBy);
        }
        return ok;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the instance, the query, the flag and the adapter when the activity is recreated;
        // only the view is rebuilt.
        setRetainInstance(true);

        application = (LookooApplication) getActivity().getApplication();

        // Parameter einlesen
        final Bundle args = getArguments();
        if (args != null)
        {
            // The same two keys are written back in onSaveInstanceState.
            final String queryString = args.getString("ParamRelation723167");
            if (queryString != null)
            {
                query = parseQuery(queryString);
            }
            // Read even when no relation string is present, defaulting to false.
            relatesMe = args.getBoolean("ParamRelationRelatesMe356277", false);
        }
        // Read after the arguments, so saved values win. A saved state without these keys resets
        // relatesMe to false.
        if (savedInstanceState != null)
        {
            final String queryString = savedInstanceState.getString("ParamRelation723167");
            if (queryString != null)
            {
                query = parseQuery(queryString);
            }
            relatesMe = savedInstanceState.getBoolean("ParamRelationRelatesMe356277", false);
        }

        // An anonymous adapter subclass that routes each item type's click to this fragment's
        // abstract handlers and supplies the empty text.
        adapter = new RelationListBase(application)
        {
            @Override
            public String getWelcomeText()
            {
                // Resolves the empty text by relation type, then cause. Combinations without a
                // match, and a null query, fall through to list_empty formatted as info.
                if (query == null)
                {
                    return StatusMessageParser.formatInfo(R.string.list_empty);
                }
                // Favorite and Like on user-to-event relations give tip texts. Other causes fall
                // through to the generic text.
                if (query.getRelationType() == RelationType.UserRelatesEvent)
                {
                    if (query.getCause() == RelationCause.Favorite)
                    {
                        return StatusMessageParser.formatTipp(R.string.list_me_favorite_event_empty);
                    }
                    if (query.getCause() == RelationCause.Like)
                    {
                        return StatusMessageParser.formatTipp(R.string.list_me_like_event_empty);
                    }
                }
                if (query.getRelationType() == RelationType.UserRelatesUser)
                {
                    if (query.getCause() == RelationCause.Favorite)
                    {
                        return StatusMessageParser.formatTipp(R.string.list_me_favorite_user_empty);
                    }
                    if (query.getCause() == RelationCause.Like)
                    {
                        // With relatesMe true, this yields the info text list_user_like_me_empty;
                        // otherwise it yields the tip text list_me_like_user_empty.
                        return (relatesMe ? StatusMessageParser.formatInfo(R.string.list_user_like_me_empty) : StatusMessageParser.formatTipp(R.string.list_me_like_user_empty));
                    }
                    // For example, UserRelatesUser with Love and relatesMe true returns
                    // formatInfo(list_user_love_me_empty).
                    if (query.getCause() == RelationCause.Love)
                    {
                        return (relatesMe ? StatusMessageParser.formatInfo(R.string.list_user_love_me_empty) : StatusMessageParser.formatTipp(R.string.list_me_love_user_empty));
                    }
                }
                return StatusMessageParser.formatInfo(R.string.list_empty);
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

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_queryresult, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.queryresult_listview);

        // The RecyclerView is declared fixed-size, so adapter changes do not resize it.
        recyclerView.setHasFixedSize(true);
        // Lets recycled rows cancel their pending image work.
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
        // Detaches the retained adapter from the view being destroyed and drops the view
        // reference. The next onCreateView attaches the adapter to a new view.
        if (recyclerView != null)
        {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        super.onDestroyView();
    }

    protected abstract void onDialogSelected(DialogItem entry, ItemViewHolder.ClickPlace place, String clickValue);

    protected abstract void onEventSelected(EventItem entry);

    protected abstract void onMessageSelected(MessageItem entry, MessageViewHolder.ClickTarget target, String clickValue);

    protected abstract void onSystemMessageSelected(SystemMessage entry, SystemMessageViewHolder.ClickTarget target, String clickValue);

    protected abstract void onUserSelected(UserConfig entry, UserViewHolder.ClickTarget target, String clickValue);

    @Override
    public void onResume()
    {
        super.onResume();
        // The adapter is filled only when a relation list exists. The state is set to List without
        // checking for results.
        if (query != null)
        {
            adapter.setRelations(query, relatesMe);
            setViewState(ViewState.List);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        if (query != null)
        {
            // The list is saved in its serialize() form, which parseQuery must read back.
            // relatesMe is saved only together with a non-null query.
            outState.putString("ParamRelation723167", query.serialize());
            outState.putBoolean("ParamRelationRelatesMe356277", relatesMe);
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
     * When a holder that exposes a photo key is recycled, it cancels both the image loader's and
     * the image downloader's work for that key. Holders without a key are skipped.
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
            if (application == null)
            {
                return;
            }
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
