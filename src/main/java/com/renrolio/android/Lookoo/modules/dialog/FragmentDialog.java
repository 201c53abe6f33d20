/*
 * Shows the entries of one dialog node in a RecyclerView through a DialogMessageListBase adapter,
 * with a chat input bound to the dialog's message. The dialog id comes from the arguments, or from
 * saved state, and is required; the node is fetched in Orig mode. A pending frame with a progress
 * indicator shows until the dialog has a message list id, then the list shows. handleNodeChange
 * fetches the dialog again when the server changed it and asks the adapter to refresh the entry,
 * and taps on rows go out as Show*Intent broadcasts. The instance is retained, so the adapter
 * outlives its views.
 */
package com.renrolio.android.Lookoo.modules.dialog;

import android.app.Activity;
import android.content.Intent;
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
import unnamed.AdapterHelper;
import unnamed.DialogMessageListBase;
import unnamed.ChatInputView;
import unnamed.ChatRecord;
import unnamed.ChatResolver;
import unnamed.ChatViewHolder;
import unnamed.PhotoKeyHolder;
import unnamed.MessageType;
import unnamed.DialogItem;
import unnamed.EventItem;
import unnamed.ItemViewHolder;
import unnamed.MessageItem;
import unnamed.MessageViewHolder;
import unnamed.NodeFiler;
import unnamed.StatusMessageParser;
import unnamed.SystemMessage;
import unnamed.SystemMessageViewHolder;
import unnamed.UserConfig;
import unnamed.UserViewHolder;

public class FragmentDialog extends Fragment implements ActivityModule {

  /**
   * When a row that holds a photo key is recycled, the pending load and download for that key are
   * cancelled, so the work for an off-screen row stops.
   */
  class RecycleListener implements RecyclerView.RecyclerListener {

    private RecycleListener() {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
      // app is assigned in onCreate and is null before that.
      if (app == null) {
        // App not active.
        return;
      }
      if (holder instanceof PhotoKeyHolder) {
        PhotoKeyHolder item = (PhotoKeyHolder)holder;
        String dataId = item.getPhotoKey();
        if (dataId != null) {
          app.getImageLoader().cancel(dataId);
          app.getImageDownloader().cancel(dataId);
        }
      }
    }
  }

  /**
   * Pending shows the waiting frame and progress indicator; List shows the entry list.
   */
  public static enum ViewState {

    Pending,
    List;

  }

  /**
   * Assigned from the activity's application in onCreate; used by the recycle listener,
   * handleNodeChange and view setup.
   */
  protected LookooApplication app;

  /**
   * With a null id the arguments lack the key, and onCreate then throws IllegalArgumentException.
   */
  public static FragmentDialog newInstance(String dialogId) {
    FragmentDialog fragment = new FragmentDialog();

    Bundle args = new Bundle();
    if (dialogId != null) {
      args.putString("ParamDialogId9542381", dialogId);
    }
    fragment.setArguments(args);

    return fragment;
  }

  private final RecycleListener recycleListener = new RecycleListener();

  private RecyclerView list = null;
  private DialogMessageListBase adapter = null;
  private String dialogId = null;
  private DialogItem dialog = null;
  private AdapterHelper adapterHelper = null;

  /**
   * The show helpers each ignore null and broadcast a Show*Intent carrying the item's id, the
   * token for events or the chat id for messages; the navigation is left to the receiver of that
   * broadcast.
   */
  private void showChat(ChatRecord record) {
    if (record == null) {
      return;
    }
    Intent startIntent = new ShowChatIntent(record.getId());
    getActivity().sendBroadcast(startIntent);
  }

  private void showDialog(DialogItem self) {
    if (self == null) {
      return;
    }
    Intent startIntent = new ShowDialogIntent(self.getId());
    getActivity().sendBroadcast(startIntent);
  }

  private void showEvent(EventItem event) {
    if (event == null) {
      return;
    }
    Intent startIntent = new ShowEventIntent(event.getToken());
    getActivity().sendBroadcast(startIntent);
  }

  private void showItem(SystemMessage self) {

  }

  private void showMessage(MessageItem message) {
    if (message == null) {
      return;
    }
    Intent startIntent = new ShowMessageIntent(message.getChatId());
    getActivity().sendBroadcast(startIntent);
  }

  private void showUser(UserConfig self) {
    if (self == null) {
      return;
    }
    Intent startIntent = new ShowUserIntent(self.getId());
    getActivity().sendBroadcast(startIntent);
  }

  /**
   * Switches the two frames with INVISIBLE, not GONE, so both keep their layout space, and sets
   * the progress indicator to match.
   */
  protected void showState(ViewState state) {
    View pendingFrame = getView().findViewById(R.id.queryresult_frame_pending);
    View listFrame = getView().findViewById(R.id.queryresult_frame_list);

    if (state == ViewState.Pending) {
      pendingFrame.setVisibility(View.VISIBLE);
      listFrame.setVisibility(View.INVISIBLE);
      setLoading(true);
    }
    else if (state == ViewState.List) {
      pendingFrame.setVisibility(View.INVISIBLE);
      listFrame.setVisibility(View.VISIBLE);
      setLoading(false);
    }
  }

  protected void setLoading(boolean isLoading) {
    final Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    final boolean loading = isLoading;
    // Posted to the UI thread, so callers on any thread can use it; does nothing once the fragment
    // is detached.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.setProgressBarIndeterminateVisibility(loading);
      }
    });
  }

  @Override
  public boolean handleNodeChange(String nodeId, MessageType nodeType, NodeFiler.NodeLocation modifiedBy) {
    boolean hasChanged = false;
    // The dialog node has changed.
    if (dialogId != null && dialogId.equals(nodeId) && modifiedBy == NodeFiler.NodeLocation.Server) {
      dialog = (DialogItem)app.getNodeInMode(dialogId, MessageType.Dialog, LookooApplication.FetchMode.Orig);
      if (adapter != null) {
        adapter.setDialog(dialog);
      }
      // A fetch that returns null or a dialog with no message list id puts the view back to
      // Pending.
      showState(dialog != null && dialog.getMessageListId() != null ? ViewState.List : ViewState.Pending);
    }
    if (adapter != null) {
      // check if one of the seen entries has changed.
      hasChanged = hasChanged | adapter.refreshEntry(nodeId, nodeType, modifiedBy);
    }
    return hasChanged;
  }

  @Override
  public String getTitle() {
    return LookooApplication.getAppResources().getString(R.string.activity_chatlist_title);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);

    this.app = (LookooApplication)getActivity().getApplication();

    // Dependent id given as parameter?
    Bundle params = getArguments();
    if (params != null) {
      dialogId = params.getString("ParamDialogId9542381");
    }
    if (savedInstanceState != null) {
      // Saved state replaces the id from the arguments.
      dialogId = savedInstanceState.getString("ParamDialogId9542381");
    }
    // Check if something is specified.
    if (dialogId == null) {
      throw new IllegalArgumentException("No dialogid given.");
    }
    dialog = (DialogItem)app.getNodeInMode(dialogId, MessageType.Dialog, LookooApplication.FetchMode.Orig);

    // Built once per retained instance; each bind callback passes the tapped item to the matching
    // show helper.
    adapter = new DialogMessageListBase(app) {
      @Override
      public String getWelcomeText() {
        return StatusMessageParser.formatInfo(R.string.list_messages_empty);
      }

      @Override
      public void bindChat(ChatRecord item, ChatViewHolder.ClickPlace type, String clickValue) {
        showChat(item);
      }

      @Override
      public void bindDialog(DialogItem ref, ItemViewHolder.ClickPlace type, String clickValue) {
        showDialog(ref);
      }

      @Override
      public void bindEvent(EventItem eventRef) {
        showEvent(eventRef);
      }

      @Override
      public void bindMessage(MessageItem message, MessageViewHolder.ClickTarget type, String clickValue) {
        showMessage(message);
      }

      @Override
      public void bindSystemMessage(SystemMessage item, SystemMessageViewHolder.ClickTarget type, String clickValue) {
        showItem(item);
      }

      @Override
      public void bindUser(UserConfig user, UserViewHolder.ClickTarget type, String clickValue) {
        showUser(user);
      }
    };

    setHasOptionsMenu(true);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

    View fragmentView = inflater.inflate(R.layout.fragment_queryresult, container, false);

    list = (RecyclerView)fragmentView.findViewById(R.id.queryresult_listview);
    list.setHasFixedSize(true);
    list.setRecyclerListener(recycleListener);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    list.setLayoutManager(layoutManager);
    list.setAdapter(adapter);

    // The progress indicator starts on while the dialog has no message list id; onResume sets it
    // again through showState.
    setLoading(dialog == null || dialog.getMessageListId() == null);
    View sendImage = fragmentView.findViewById(R.id.view_messageeditor);
    // The editor view is wired to the message that ChatResolver gets or creates for this dialog
    // id.
    new ChatInputView(app, sendImage, new ChatResolver(app).getOrCreateMessage(dialogId));
    sendImage.setVisibility(View.VISIBLE);

    return fragmentView;
  }

  @Override
  public void onDestroyView() {
    // The retained adapter outlives this view, so the view is detached from it here.
    if (list != null) {
      list.setAdapter(null);
    }
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();

    ViewState viewState;
    // Checked again on every resume against the dialog as last fetched; in the Pending case the
    // adapter's dialog is cleared with null.
    if (dialog != null && dialog.getMessageListId() != null) {
      adapter.setDialog(dialog);
      viewState = ViewState.List;
    }
    else {
      adapter.setDialog((DialogItem)null);
      viewState = ViewState.Pending;
    }

    showState(viewState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // dialogId is non-null here once onCreate has passed its check, so the id is kept for a
    // recreated fragment.
    if (dialogId != null) {
      outState.putString("ParamDialogId9542381", dialogId);
    }
    super.onSaveInstanceState(outState);
  }

}
