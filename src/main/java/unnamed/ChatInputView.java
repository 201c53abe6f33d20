package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

/**
 * Binds the input field and send button to the chat's draft message. The field shows and edits the
 * message's thread id; once sent, the editor takes a fresh draft.
 */
public class ChatInputView {

	private final LookooApplication application;
	private final View rootView;
	private MessageItem message;

	private final EditText messageInput;
	private final ImageView sendButton;
	private final SendClickListener clickListener = new SendClickListener();

	public ChatInputView(LookooApplication application, View rootView, MessageItem message) {
		this.application = application;
		this.rootView = rootView;
		this.message = message;

		// create message view
		this.messageInput = (EditText) rootView.findViewById(R.id.chat_message);
		this.sendButton = (ImageView) rootView.findViewById(R.id.chat_send);
		this.messageInput.setText(message.getMessageText());
		this.sendButton.setOnClickListener(clickListener);
	}

	class SendClickListener implements View.OnClickListener {
		private SendClickListener() {}

		@Override
		public void onClick(View v) {

			// take edited text
			message.setMessageText(messageInput.getText().toString());

			// store edited message
			application.trySaveTempNode(message);
			ChatResolver resolver = new ChatResolver(application);
			resolver.sendMessage(message);

			// a sent message leaves no temp copy, so this is a new draft; an unsent one stays
			MessageItem next = resolver.getOrCreateMessage(message.getChatId());
			if (next == null) {
				return;
			}
			message = next;
			messageInput.setText(message.getMessageText());
		}
	}

}
