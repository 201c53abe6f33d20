/*
 * Shows the messages of one chat in a RecyclerView, plus an input view for a draft message when
 * the layout contains one. The chat id arrives through the arguments or saved state. onCreate
 * loads the chat record and builds a retained ChatSelectionBase adapter whose bind callbacks turn
 * item taps into show broadcasts. onCreateView attaches that adapter to a new list, and onResume
 * selects the chat and switches from the pending frame to the list. Node changes forwarded by the
 * host go to the adapter's refreshEntry. Recycled rows cancel their image load and download by
 * photo key.
 */
package com.renrolio.android.Lookoo.modules.chats;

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
import com.renrolio.android.Lookoo.intents.ShowChatIntent;
import com.renrolio.android.Lookoo.intents.ShowDialogIntent;
import com.renrolio.android.Lookoo.intents.ShowEventIntent;
import com.renrolio.android.Lookoo.intents.ShowMessageIntent;
import com.renrolio.android.Lookoo.intents.ShowUserIntent;

import unnamed.ActivityModule;
import unnamed.ChatInputView;
import unnamed.ChatRecord;
import unnamed.ChatResolver;
import unnamed.ChatSelectionBase;
import unnamed.ChatViewHolder;
import unnamed.DialogItem;
import unnamed.EventItem;
import unnamed.ItemViewHolder;
import unnamed.PhotoKeyHolder;
import unnamed.MessageItem;
import unnamed.MessageType;
import unnamed.MessageViewHolder;
import unnamed.NodeFiler;
import unnamed.StatusMessageParser;
import unnamed.SystemMessage;
import unnamed.SystemMessageViewHolder;
import unnamed.UserConfig;
import unnamed.UserViewHolder;

public class FragmentMessages extends Fragment implements ActivityModule {

    /**
     * A single listener shared by every row of the list.
     */
    private final ViewRecycleListener recycleListener = new ViewRecycleListener();
    /**
     * Set in onCreate and null before that, which is why the recycle listener checks it.
     */
    protected LookooApplication app;
    private String chatId;
    /**
     * Can be null after the fetch. onResume then neither selects a chat nor changes the view
     * state.
     */
    private ChatRecord chat;
    private RecyclerView recyclerView = null;
    /**
     * Built once in onCreate. Because the instance is retained, it outlives each view it is
     * attached to.
     */
    private ChatSelectionBase adapter = null;
    private ChatInputView messageEditor = null;

    public static FragmentMessages newInstance(final String chatInternalId) {
        FragmentMessages fragment = new FragmentMessages();
        Bundle args = new Bundle();
        if (chatInternalId != null)
            args.putString("ParamChatId9542381", chatInternalId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The show methods below each ignore null and broadcast one intent carrying an id. Events use
     * their token, and messages use their chat id rather than their own id.
     */
    private void showChat(final ChatRecord item) {
        if (item == null)
            return;
        ShowChatIntent showChat = new ShowChatIntent(item.getId());
        getActivity().sendBroadcast(showChat);
    }

    private void showDialog(final DialogItem item) {
        if (item == null)
            return;
        ShowDialogIntent showDialog = new ShowDialogIntent(item.getId());
        getActivity().sendBroadcast(showDialog);
    }

    private void showEvent(final EventItem item) {
        if (item == null)
            return;
        ShowEventIntent showEvent = new ShowEventIntent(item.getToken());
        getActivity().sendBroadcast(showEvent);
    }

    private void showMessage(final MessageItem item) {
        if (item == null)
            return;
        ShowMessageIntent showMessage = new ShowMessageIntent(item.getChatId());
        getActivity().sendBroadcast(showMessage);
    }

    private void showRelation(final SystemMessage item) {

    }

    private void showUser(final UserConfig item) {
        if (item == null)
            return;
        ShowUserIntent showUser = new ShowUserIntent(item.getId());
        getActivity().sendBroadcast(showUser);
    }

    /**
     * Needs an existing view, since getView() is dereferenced. Frames are set INVISIBLE rather
     * than GONE, so both keep their layout space. Any other state changes nothing.
     */
    protected void showState(final ViewState state) {
        View pendingview = getView().findViewById(R.id.queryresult_frame_pending);
        View listview = getView().findViewById(R.id.queryresult_frame_list);
        if (state == ViewState.Pending) {
            pendingview.setVisibility(View.VISIBLE);
            listview.setVisibility(View.INVISIBLE);
            setLoading(true);
        } else if (state == ViewState.List) {
            pendingview.setVisibility(View.INVISIBLE);
            listview.setVisibility(View.VISIBLE);
            setLoading(false);
        }
    }

    /**
     * Does nothing once detached from an activity. The update is posted to the UI thread, so the
     * method can be called from any thread.
     */
    protected void setLoading(final boolean loading) {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setProgressBarIndeterminateVisibility(loading);
            }
        });
    }

    @Override
    public boolean handleNodeChange(final String nodeid, final MessageType nodetype, final NodeFiler.NodeLocation modifiedBy) {
        boolean changed = false;
        // Reports false when no adapter exists, and otherwise whatever refreshEntry returns.
        changed |= (this.adapter != null) ? this.adapter.refreshEntry(nodeid, nodetype, modifiedBy) : false;
        return changed;
    }

    @Override
    public String getTitle() {
        return LookooApplication.getAppResources().getString(R.string.activity_chatlist_title);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation, so the chat and the adapter built below
        // survive while views are recreated.
        this.setRetainInstance(true);
        this.app = (LookooApplication) getActivity().getApplication();
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.chatId = arguments.getString("ParamChatId9542381");
        }
        // Saved state takes precedence over the arguments.
        if (savedInstanceState != null) {
            this.chatId = savedInstanceState.getString("ParamChatId9542381");
        }
        if (this.chatId == null) {
            throw new IllegalArgumentException("No chatnode given.");
        }
        // Fetched in EnsureTempRead mode. The cast requires a ChatRecord.
        this.chat = (ChatRecord) this.app.getNodeInMode(this.chatId, MessageType.Chat, LookooApplication.FetchMode.EnsureTempRead);
        // Each bind callback routes the tapped item to the matching show method and ignores the
        // click place and value.
        this.adapter = new ChatSelectionBase(this.app) {
            @Override
            public String getWelcomeText() {
                return StatusMessageParser.formatInfo(R.string.list_messages_empty);
            }

            @Override
            public void bindDialog(DialogItem item, ItemViewHolder.ClickPlace clickPlace, String clickValue) {
                FragmentMessages.this.showDialog(item);
            }

            @Override
            public void bindMessage(MessageItem item, MessageViewHolder.ClickTarget clickTarget, String clickValue) {
                FragmentMessages.this.showMessage(item);
            }

            @Override
            public void bindEvent(EventItem item) {
                FragmentMessages.this.showEvent(item);
            }

            @Override
            public void bindChat(ChatRecord item, ChatViewHolder.ClickPlace clickPlace, String clickValue) {
                FragmentMessages.this.showChat(item);
            }

            @Override
            public void bindSystemMessage(SystemMessage item, SystemMessageViewHolder.ClickTarget clickTarget, String clickValue) {
                FragmentMessages.this.showRelation(item);
            }

            @Override
            public void bindUser(UserConfig item, UserViewHolder.ClickTarget clickTarget, String clickValue) {
                FragmentMessages.this.showUser(item);
            }
        };
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_queryresult, container, false);
        this.recyclerView = (RecyclerView) v.findViewById(R.id.queryresult_listview);
        // Tells the RecyclerView that content changes do not alter its own size.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setRecyclerListener(this.recycleListener);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(lm);
        this.recyclerView.setAdapter(this.adapter);
        View messageEditorView = v.findViewById(R.id.view_messageeditor);
        // The editor is optional. When the layout has one, a draft for this chat id is fetched or
        // created every time the view is built.
        if (messageEditorView != null) {
            ChatResolver chatresolver = new ChatResolver(this.app);
            MessageItem draft = chatresolver.getOrCreateMessage(this.chatId);
            this.messageEditor = new ChatInputView(this.app, messageEditorView, draft);
            messageEditorView.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // The retained adapter outlives this view, so the view is detached from it here.
        if (this.recyclerView != null) this.recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the retained adapter is re-selected each time the fragment
        // comes back.
        if (this.chat != null) {
            this.adapter.setSelectedChat(this.chat);
            this.showState(ViewState.List);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (this.chatId != null)
            outState.putString("ParamChatId9542381", this.chatId);
        super.onSaveInstanceState(outState);
    }

    public enum ViewState {
        Pending, List
    }

    class ViewRecycleListener implements RecyclerView.RecyclerListener {
        @Override
        public void onViewRecycled(final RecyclerView.ViewHolder holder) {
            // Rows recycled before onCreate has set app are skipped.
            if (FragmentMessages.this.app == null)
                return;
            // Only holders that implement PhotoKeyHolder and carry a non-null key are handled. The
            // loader and the downloader are both cancelled with that key, so a reused row stops
            // fetching its old photo.
            if (holder instanceof PhotoKeyHolder) {
                String imageKey = ((PhotoKeyHolder) holder).getPhotoKey();
                if (imageKey != null) {
                    FragmentMessages.this.app.getImageLoader().cancel(imageKey);
                    FragmentMessages.this.app.getImageDownloader().cancel(imageKey);
                }
            }
        }
    }
}
