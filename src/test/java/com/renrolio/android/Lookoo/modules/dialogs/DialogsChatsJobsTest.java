package com.renrolio.android.Lookoo.modules.dialogs;

import static com.renrolio.android.Lookoo.LookooTestSupport.content;
import static com.renrolio.android.Lookoo.LookooTestSupport.visibleTexts;
import static com.renrolio.android.Lookoo.LookooTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrolio.android.Lookoo.Lookoo;
import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.LookooTestSupport;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.intents.ShowChatIntent;
import com.renrolio.android.Lookoo.intents.ShowDialogToUserIntent;
import com.renrolio.android.Lookoo.modules.chats.ActivityChat;
import com.renrolio.android.Lookoo.modules.chats.FragmentMessages;
import com.renrolio.android.Lookoo.modules.dialog.ActivityDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatRecord;
import unnamed.ChatViewHolder;
import unnamed.DialogItem;
import unnamed.ItemViewHolder;
import unnamed.MessageListItem;
import unnamed.MessageType;
import unnamed.Relation;
import unnamed.RelationList;
import unnamed.UserConfig;

/** Dialogs and chats from the program's start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class DialogsChatsJobsTest {
	private static final String ANNA = "s-user-anna";
	private ActivityController<Lookoo> controller;
	private Lookoo lookoo;
	private LookooApplication app;

	@Before
	public void start() {
		LookooTestSupport.startStubs();
		controller = Robolectric.buildActivity(Lookoo.class).setup();
		lookoo = controller.get();
		app = LookooTestSupport.app();
		waitFor("the account", () -> app.isConfigured());
	}

	/** The Dialogs row counts the welcome message, the overview lists its dialog, the dialog shows it; read, the count goes. */
	@Test
	public void dialogsRowOverviewAndDialog() {
		final ListView rows = (ListView) lookoo.findViewById(R.id.fragment_drawer_menu_list);
		waitFor("the new message in the drawer", () -> visibleTexts(rows.getAdapter().getView(1, null, rows)).equals("Nachrichten\n1 neue Nachrichten\n1\n"));
		rows.performItemClick(null, 1, 1);
		waitFor("the overview", () -> content(lookoo) instanceof FragmentDialogs && row(content(lookoo), 1) instanceof ItemViewHolder);
		row(content(lookoo), 1).itemView.performClick();
		Intent open = next(ActivityDialog.class);
		DialogItem welcome = (DialogItem) app.getNode(open.getStringExtra("ParamDialogId9542381"), MessageType.Dialog);
		assertEquals("Lookoo", welcome.getEmail());

		FragmentActivity dialog = Robolectric.buildActivity(ActivityDialog.class, open).setup().get();
		waitFor("the welcome message", () -> visibleTexts(dialog.findViewById(R.id.activity_messages_fragment)).contains("Willkommen bei Lookoo! Leg dein Profil an und schau, wer in deiner Nähe ist."));
		controller.pause().resume(); // the user went to the dialog and came back
		waitFor("the read message", () -> visibleTexts(rows.getAdapter().getView(1, null, rows)).equals("Nachrichten\n"));
	}

	/** A dialog from a profile: a new dialog, pending until the server has filled it; a message written there is sent; the second time the same dialog. */
	@Test
	public void dialogToUserIsCreatedOnceAndFilledByTheServer() {
		lookoo.sendBroadcast(new ShowDialogToUserIntent(ANNA));
		FragmentActivity dialog = Robolectric.buildActivity(ActivityDialog.class, next(ActivityDialog.class)).setup().get();
		assertEquals("Neuer Dialog.", ShadowToast.getTextOfLatestToast());
		View pending = dialog.findViewById(R.id.queryresult_frame_pending);
		waitFor("the filled dialog", () -> pending.getVisibility() == View.INVISIBLE);
		assertTrue(visibleTexts(dialog.findViewById(R.id.queryresult_frame_list)).contains(app.getString(R.string.list_messages_empty).substring(0, 5)));

		String id = (dialog.getSupportFragmentManager().findFragmentById(R.id.activity_messages_fragment)).getArguments().getString("ParamDialogId9542381");
		DialogItem created = (DialogItem) app.getNode(id, MessageType.Dialog);
		assertEquals(ANNA, created.getUserId());
		assertNotNull(created.getMessageListId());
		// a message written in the dialog is listed there and reaches the other user, as the server tells
		final View editor = dialog.findViewById(R.id.view_messageeditor);
		assertEquals(View.VISIBLE, editor.getVisibility());
		((EditText) editor.findViewById(R.id.chat_message)).setText("Hallo Anna, wie geht es dir?");
		editor.findViewById(R.id.chat_send).performClick();
		waitFor("the message in the dialog", () -> visibleTexts(dialog.findViewById(R.id.queryresult_frame_list)).contains("Hallo Anna, wie geht es dir?"));
		boolean received = false;
		for (Relation r : (RelationList) fetch(((UserConfig) fetch(ANNA, MessageType.UserConfig)).getMemberChatsId(), MessageType.Relations)) {
			received |= id.equals(r.getToId());
		}
		assertTrue(received);
		lookoo.sendBroadcast(new ShowDialogToUserIntent(ANNA));
		FragmentActivity again = Robolectric.buildActivity(ActivityDialog.class, next(ActivityDialog.class)).setup().get();
		assertEquals(id, (again.getSupportFragmentManager().findFragmentById(R.id.activity_messages_fragment)).getArguments().getString("ParamDialogId9542381"));
	}

	/** A new chat with a user, two messages typed and sent; it reaches the server and the other user, and shows in the chat and the overview. */
	@Test
	public void chatMessageIsSentAndShown() {
		ActivityChat.start(lookoo, null, ANNA);
		FragmentActivity chat = Robolectric.buildActivity(ActivityChat.class, next(ActivityChat.class)).setup().get();
		assertEquals("Neuer Dialog.", ShadowToast.getTextOfLatestToast());
		final View editor = chat.findViewById(R.id.view_messageeditor);
		assertEquals(View.VISIBLE, editor.getVisibility());
		((EditText) editor.findViewById(R.id.chat_message)).setText("Hallo Anna, Kino im Café?");
		editor.findViewById(R.id.chat_send).performClick();

		final String chatId = ((FragmentMessages) chat.getSupportFragmentManager().findFragmentById(R.id.activity_messages_fragment)).getArguments().getString("ParamChatId9542381");
		waitFor("the message from the server", () -> messages(chatId) != null && messages(chatId).size() == 1);
		// a second message from the same screen is a message of its own
		final EditText input = (EditText) editor.findViewById(R.id.chat_message);
		assertEquals("", input.getText().toString());
		input.setText("Oder übermorgen?");
		editor.findViewById(R.id.chat_send).performClick();
		waitFor("the second message from the server", () -> messages(chatId).size() == 2);
		assertEquals(ChatRecord.class, app.getNode(chatId, MessageType.Chat).getClass());
		// the other user's chats now hold it, as the server tells
		final UserConfig anna = fetch(ANNA, MessageType.UserConfig);
		RelationList annasChats = fetch(anna.getMemberChatsId(), MessageType.Relations);
		boolean listed = false;
		for (Relation r : annasChats) {
			listed |= chatId.equals(r.getToId());
		}
		assertTrue(listed);

		// the sender's chat screen and overview
		FragmentActivity reopened = Robolectric.buildActivity(ActivityChat.class, new Intent(lookoo, ActivityChat.class).putExtra("ParamChatNode9542381", chatId)).setup().get();
		waitFor("the message in the chat", () -> visibleTexts(reopened.findViewById(R.id.queryresult_frame_list)).matches("(?s).*(Hallo Anna, Kino im Café\\?\n.*Oder übermorgen\\?\n|Oder übermorgen\\?\n.*Hallo Anna, Kino im Café\\?\n).*"));
		ListView rows = (ListView) lookoo.findViewById(R.id.fragment_drawer_menu_list);
		rows.performItemClick(null, 1, 1);
		waitFor("the chat in the overview", () -> content(lookoo) instanceof FragmentDialogs && row(content(lookoo), 3) instanceof ChatViewHolder);
		// listed once, however many messages it holds
		RecyclerView.Adapter<?> overview = ((RecyclerView) content(lookoo).getView().findViewById(R.id.queryresult_listview)).getAdapter();
		int chats = 0;
		for (int i = 0; i < overview.getItemCount(); i++)
			chats += overview.getItemViewType(i) == MessageType.Chat.getCode() ? 1 : 0;
		assertEquals(1, chats);
		row(content(lookoo), 3).itemView.performClick();
		assertEquals(chatId, next(ActivityChat.class).getStringExtra("ParamChatNode9542381"));
		// the same user again: the existing chat, no new one
		ActivityChat.start(lookoo, null, ANNA);
		FragmentActivity same = Robolectric.buildActivity(ActivityChat.class, next(ActivityChat.class)).setup().get();
		assertEquals(chatId, ((FragmentMessages) same.getSupportFragmentManager().findFragmentById(R.id.activity_messages_fragment)).getArguments().getString("ParamChatId9542381"));
	}

	/** A message with a word in angle brackets is sent whole and shown (the stand-in server sends '<' back as '‹'). */
	@Test
	public void chatMessageWithAngleBracketsIsSentAndShown() {
		ActivityChat.start(lookoo, null, ANNA);
		FragmentActivity chat = Robolectric.buildActivity(ActivityChat.class, next(ActivityChat.class)).setup().get();
		final View editor = chat.findViewById(R.id.view_messageeditor);
		((EditText) editor.findViewById(R.id.chat_message)).setText("Na dann <grins>");
		editor.findViewById(R.id.chat_send).performClick();
		final String chatId = ((FragmentMessages) chat.getSupportFragmentManager().findFragmentById(R.id.activity_messages_fragment)).getArguments().getString("ParamChatId9542381");
		waitFor("the message from the server", () -> messages(chatId) != null && messages(chatId).size() == 1);
		FragmentActivity reopened = Robolectric.buildActivity(ActivityChat.class, new Intent(lookoo, ActivityChat.class).putExtra("ParamChatNode9542381", chatId)).setup().get();
		waitFor("the message in the chat", () -> visibleTexts(reopened.findViewById(R.id.queryresult_frame_list)).contains("Na dann ‹grins>\n"));
	}

	/** The chat list has no drawer row; on the wide layout a chat opens beside the list, with its editor. */
	@Test
	@Config(qualifiers = "large-land")
	public void wideLayoutShowsChatBesideTheList() {
		lookoo.sendBroadcast(new ShowChatIntent("c-1"));
		waitFor("the chat beside the list", () -> lookoo.getSupportFragmentManager().findFragmentById(R.id.activity_lookoo_subcontent) instanceof FragmentMessages);
		assertEquals(View.VISIBLE, lookoo.findViewById(R.id.activity_lookoo_subcontent).findViewById(R.id.view_messageeditor).getVisibility());
	}

	private MessageListItem messages(String chatId) {
		ChatRecord chat = (ChatRecord) app.getNode(chatId, MessageType.Chat);
		return chat == null || chat.getMessageListId() == null ? null : (MessageListItem) app.getNode(chat.getMessageListId(), MessageType.MessageList);
	}

	/** A node the device does not hold yet, as the server answers it. */
	@SuppressWarnings("unchecked")
	private <T> T fetch(String id, MessageType type) {
		app.getNode(id, type);
		app.syncNow();
		waitFor(id, () -> app.getNode(id, type) != null);
		return (T) app.getNode(id, type);
	}

	private Intent next(Class<?> activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(lookoo).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static RecyclerView.ViewHolder row(Fragment list, int position) {
		RecyclerView view = (RecyclerView) list.getView().findViewById(R.id.queryresult_listview);
		return view.findViewHolderForAdapterPosition(position);
	}
}
