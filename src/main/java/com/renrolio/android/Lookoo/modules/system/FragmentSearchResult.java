/*
 * Runs a search for one keyword and shows the outcome either as plain text or as a list driven by
 * a PhraseQuery node. onResume starts search when nothing is stored yet. search answers keywords
 * that begin with "!" and two fixed keywords locally. Any other keyword is written into the
 * device's configured query node, which is saved on the client side while a pending state is
 * shown. The answer arrives later through handleNodeChange, which waits for a server-sourced
 * update of that node and hands it to the retained adapter. textResult and queryPhrase carry the
 * outcome across view recreation and saved state, and clicked list rows become show broadcasts.
 */
package com.renrolio.android.Lookoo.modules.system;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.ShowChatIntent;
import com.renrolio.android.Lookoo.intents.ShowDialogIntent;
import com.renrolio.android.Lookoo.intents.ShowEventIntent;
import com.renrolio.android.Lookoo.intents.ShowMessageIntent;
import com.renrolio.android.Lookoo.intents.ShowUserIntent;

import java.util.Date;

import unnamed.ActivityModule;
import unnamed.ChatRecord;
import unnamed.ChatViewHolder;
import unnamed.PhotoKeyHolder;
import unnamed.DeviceInfo;
import unnamed.DialogItem;
import unnamed.EventItem;
import unnamed.EventListBase;
import unnamed.ItemViewHolder;
import unnamed.MessageItem;
import unnamed.MessageType;
import unnamed.MessageViewHolder;
import unnamed.NodeFiler.NodeLocation;
import unnamed.PhraseQuery;
import unnamed.StatusMessageParser;
import unnamed.SyncEngine2;
import unnamed.SystemMessage;
import unnamed.SystemMessageViewHolder;
import unnamed.TextJoiner;
import unnamed.UserConfig;
import unnamed.UserViewHolder;

public class FragmentSearchResult extends Fragment implements ActivityModule {
	/**
	 * These keys serve both the fragment arguments and the saved state; ParamQueryResult holds
	 * only the node id of the query, which onCreate reloads through getNode.
	 */
	public final static String ParamKeyword      = "ParamKeyword4675376";
	public final static String ParamQueryResult  = "ParamQueryResult536837";
	public final static String ParamTextResult   = "ParamTextResult145724";
	
	/**
	 * The keyword is the only argument; onCreate throws IllegalArgumentException when it is
	 * missing, so a null keyword fails as soon as the fragment is created.
	 */
	public static FragmentSearchResult newInstance(String keyword) {
		FragmentSearchResult fragment = new FragmentSearchResult();

		Bundle args = new Bundle();
		args.putString(ParamKeyword, keyword);
		fragment.setArguments(args);

		return fragment;
	}

	private final RecycledViewListener recyclerListener = new RecycledViewListener();
	class RecycledViewListener implements RecyclerView.RecyclerListener {
		private RecycledViewListener() {}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			// application is set in onCreate; until then there is nothing to cancel through.
			if(application == null)
				return;
				
			if(holder instanceof PhotoKeyHolder) {
				String managerName = ((PhotoKeyHolder)holder).getPhotoKey();
				if(managerName != null){
					application.getImageLoader().cancel(managerName);
					application.getImageDownloader().cancel(managerName);
				}
			}
		}
	}

	private LookooApplication application = null;
	private EventListBase adapter = null;

	private String keyword = null;
	/**
	 * onResume looks at textResult before queryPhrase; handleNodeChange clears textResult once a
	 * list result is shown, so the list is restored afterwards instead of older text.
	 */
	private String textResult = null;
	private PhraseQuery queryPhrase = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a retained instance the fields and the adapter survive configuration changes and
		// onCreate is not run again; the savedInstanceState branch below matters when the fragment
		// is built anew.
		setRetainInstance(true);

		// Let's see what's there to read.
		Bundle args = getArguments();
		if(args != null) {
			keyword = args.getString(ParamKeyword);
		}

		// This is what has survived of ourselves.
		if(savedInstanceState != null) {
			// A saved keyword overrides the one from the arguments.
			keyword = savedInstanceState.getString(ParamKeyword);

			textResult  = savedInstanceState.getString(ParamTextResult);
			String query = savedInstanceState.getString(ParamQueryResult);
			if(query != null) {
				// If the stored node is gone, queryPhrase stays null and onResume runs a fresh
				// search unless text was saved.
				queryPhrase = (PhraseQuery) ((LookooApplication) getActivity().getApplication()).getNode(query, MessageType.QueryPhrase);
			}
		}
		if(keyword == null) {
			throw new IllegalArgumentException("No keyword given.");
		}
		
		application = (LookooApplication) getActivity().getApplication();
		// Every bind callback forwards the clicked item to the matching show method and ignores
		// target and clickValue, so any click place on a row opens the same thing.
		adapter = new EventListBase(application) {
			@Override
			public String getWelcomeText() {
				return StatusMessageParser.formatInfo(R.string.list_phrase_empty);
			}
			@Override
			public void bindChat(final ChatRecord chat, final ChatViewHolder.ClickPlace target, final String clickValue) {
				showChat(chat);
			}
			@Override
			public void bindDialog(final DialogItem dialog, final ItemViewHolder.ClickPlace target, final String clickValue) {
				showDialog(dialog);
			}
			@Override
			public void bindEvent(final EventItem event) {
				showEvent(event);
			}
			@Override
			public void bindMessage(final MessageItem message, final MessageViewHolder.ClickTarget target, final String clickValue) {
				showMessage(message);
			}
			@Override
			public void bindSystemMessage(final SystemMessage message, final SystemMessageViewHolder.ClickTarget target, final String clickValue) {
				showRelation(message);
			}
			@Override
			public void bindUser(final UserConfig user, final UserViewHolder.ClickTarget target, final String clickValue) {
				showUser(user);
			}
		};
		
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_searchresult, container, false);

		((TextView)root.findViewById(R.id.fragment_searchresult_header)).setText(keyword);

		// The footer shows the time this view was built, not when the search ran, so it changes
		// each time the view is recreated.
		Date time = new Date(System.currentTimeMillis());
		((TextView)root.findViewById(R.id.fragment_searchresult_footer)).setText(time.toString());

		RecyclerView listView = (RecyclerView)root.findViewById(R.id.fragment_searchresult_listview);
		listView.setHasFixedSize(true);
		listView.setRecyclerListener(recyclerListener);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		listView.setLayoutManager(layoutManager);
		// The same adapter instance is attached to every new RecyclerView, so a loaded query stays
		// in it across recreation.
		listView.setAdapter(adapter);

		return root;
	}

	@Override
	public void onDestroyView() {
		// The retained adapter outlives this view, so the view is detached from it here.
		((RecyclerView)getView().findViewById(R.id.fragment_searchresult_listview)).setAdapter(null);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// If we have not yet received the result, ask for it.
		if(textResult == null && queryPhrase == null) {
			search(keyword);
		} else if(textResult != null) {
			showText(textResult);
		} else if(queryPhrase != null) {
			adapter.setQuery(queryPhrase);
			showState(ViewState.List);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save ourselves away.
		outState.putString(ParamKeyword, keyword);
		if(queryPhrase != null) {
			// Only the node id is saved, not the query's content; onCreate fetches the node again.
			outState.putString(ParamQueryResult, queryPhrase.getNodeId());
		}
		if(textResult != null) {
			outState.putString(ParamTextResult, textResult);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public String getTitle() {
		return LookooApplication.getAppResources().getString(R.string.activity_searchresult_title);
	}

	@Override
	public boolean handleNodeChange(String node, MessageType type, NodeLocation source) {
		// Only a Server-sourced change to the current query node updates the search, and a change
		// to it from any other location returns false. Any other node, and every node while no
		// query exists, goes to the adapter's refreshEntry, whose answer is returned.
		if(queryPhrase != null && node.equals(queryPhrase.getNodeId())) {
			if(source == NodeLocation.Server) {
				LookooApplication application = (LookooApplication) getActivity().getApplication();
				queryPhrase = (PhraseQuery) application.getNode(node, MessageType.QueryPhrase);
				// If the node has vanished, the search ends with the no-result text and false is
				// returned.
				if(queryPhrase == null) {
					application.getLogger().warn("Query phrase " + node + " not present for '" + keyword +"'.");
					showText(getResources().getString(R.string.activity_searchresult_noresult));
				} else if(queryPhrase.getResult() != null) {
					// Clearing textResult makes onResume restore the list rather than older text;
					// this is the only path in this branch that returns true.
					textResult = null;
					showState(ViewState.List);
					adapter.setQuery(queryPhrase);
					return true;
				} else {
					// A server update that still has no result keeps the pending state.
					showState(ViewState.Pending);
				}
			}
		} else if(adapter != null) {
			return adapter.refreshEntry(node, type, source);
		}
		return false;
	}

	private void showState(ViewState state) {
		// Needs the view to exist. Header and footer are GONE in the list state and visible
		// otherwise; the pending view and whichever of text and list is hidden are INVISIBLE, so
		// they keep their layout space.
		View header = getView().findViewById(R.id.fragment_searchresult_header);
		View footer = getView().findViewById(R.id.fragment_searchresult_footer);
		View pending = getView().findViewById(R.id.fragment_searchresult_pending);
		View content = getView().findViewById(R.id.fragment_searchresult_textcontent);
		View listview = getView().findViewById(R.id.fragment_searchresult_listcontent);

		if(state == ViewState.Pending) {
			header.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
			pending.setVisibility(View.VISIBLE);
			content.setVisibility(View.INVISIBLE);
			listview.setVisibility(View.INVISIBLE);

			setProgressVisible(true);
		} else if(state == ViewState.Text) {
			header.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
			pending.setVisibility(View.INVISIBLE);
			content.setVisibility(View.VISIBLE);
			listview.setVisibility(View.INVISIBLE);

			setProgressVisible(false);
		} else if(state == ViewState.List) {
			header.setVisibility(View.GONE);
			footer.setVisibility(View.GONE);
			pending.setVisibility(View.INVISIBLE);
			content.setVisibility(View.INVISIBLE);
			listview.setVisibility(View.VISIBLE);

			setProgressVisible(false);
		}
	}
	
	enum ViewState {
		Pending,
		List,
		Text
	}

	private void search(String keyword) {
		// If this is a control command, execute it locally.
		if(keyword.startsWith("!")) {
			String control = keyword.substring(1);
			LookooApplication application = (LookooApplication) getActivity().getApplication();
			String result = application.executeCommand(control);
			if(result != null) {
				showText(result);
				return;
			}
		}

		// Here are the backdoors.
		if("version".equals(keyword)) {
			// The keyword "version" shows a fixed text, and "statistics" joins five static
			// counters of SyncEngine2 line by line; neither touches the query node.
			showText("1.69 (16.03.2019)");
			return;
		} else if("statistics".equals(keyword)) {
			TextJoiner text = new TextJoiner("\n");

			text.append("Pakete erfolgreich " + SyncEngine2.successCount);
			text.append("Pakete mit Fehlern " + SyncEngine2.errorCount);
			text.append("Übertragung total " + SyncEngine2.totalProgress + " bytes");
			text.append("Übertragung fertig " + SyncEngine2.totalBytesSent + " bytes");
			text.append("Anfrage Sequenz " + SyncEngine2.requestSequence);

			showText(text.toString());
			return;
		}

		// Here comes the normal case, we start an actual query.
		try {
			LookooApplication application = (LookooApplication) getActivity().getApplication();
			DeviceInfo deviceConfig = application.getDeviceConfig();
			// A missing device config and a missing query id both end in the no-result text with a
			// warning, and nothing is saved.
			String queryPhraseId = deviceConfig == null ? null : deviceConfig.getMenuSearchPhraseQueryId();
			if(queryPhraseId == null) {
				application.getLogger().warn("Query phrase not initialized for '" + keyword + "'.");
				showText(getResources().getString(R.string.activity_searchresult_noresult));
				return;
			}
			queryPhrase = (PhraseQuery)application.getNode(queryPhraseId, MessageType.QueryPhrase);
			if(queryPhrase == null) {
				application.getLogger().warn("Query phrase " + queryPhraseId +" not present for '" + keyword + "'.");
				showText(getResources().getString(R.string.activity_searchresult_noresult));
				return;
			}
			// The shared query node is rewritten with the new phrase and the current time and
			// saved on the client side; its result is expected later through handleNodeChange, so
			// the view only switches to pending here.
			queryPhrase.setPhrase(keyword);
			queryPhrase.setTimestamp(new Date(System.currentTimeMillis()));
			application.getLogger().info("Saving query phrase '" + keyword + "'.");
			application.getFileStore().saveNode(queryPhrase, NodeLocation.Client);
			showState(ViewState.Pending);
		} catch(Exception e) {
			e.printStackTrace();
			showText(getResources().getString(R.string.activity_searchresult_noresult));
		}
	}

	private void showText(String text) {
		// The text is kept before the state switch so that onResume can show it again after the
		// view is recreated; getView must not be null here.
		textResult = text;
		showState(ViewState.Text);
		TextView view = (TextView)getView().findViewById(R.id.fragment_searchresult_text);
		view.setText(text);
	}

	/**
	 * A null user is ignored; the user is opened through a broadcast carrying its id.
	 */
	private void showUser(UserConfig user) {
		if(user == null)
			return;
		ShowUserIntent intent = new ShowUserIntent(user.getId());
		getActivity().sendBroadcast(intent);
	}
	private void showMessage(MessageItem message) {
		if(message == null)
			return;
		
		// The broadcast carries the message's chat id.
		ShowMessageIntent intent = new ShowMessageIntent(message.getChatId());
		getActivity().sendBroadcast(intent);
	}
	private void showChat(ChatRecord chat) {
		if(chat == null)
			return;
		
		// As with users, a null chat is ignored and any other chat opens through a broadcast with
		// its id.
		ShowChatIntent intent = new ShowChatIntent(chat.getId());
		getActivity().sendBroadcast(intent);
	}
	private void showRelation(SystemMessage system) {
		;
	}
	private void showDialog(DialogItem dialog) {
		if(dialog == null)
			return;
		
		ShowDialogIntent intent = new ShowDialogIntent(dialog.getId());
		getActivity().sendBroadcast(intent);
	}
	private void showEvent(EventItem event) {
		if(event == null)
			return;
		
		// Events are identified by their token in the broadcast.
		ShowEventIntent intent = new ShowEventIntent(event.getToken());
		getActivity().sendBroadcast(intent);
	}
	
	/**
	 * Show the progress bar in the title.
	 */
	protected void setProgressVisible(final boolean visible) {
		final Activity activity = getActivity();
		// A detached fragment has no activity, so nothing is shown then; runOnUiThread runs at
		// once on the UI thread and posts otherwise, so callers on any thread can use this.
		if(activity == null) {
			return;
		}
		activity.runOnUiThread (new Runnable() {
			@Override
			public void run() {
				activity.setProgressBarIndeterminateVisibility(visible);
			}
		});
	}
}
