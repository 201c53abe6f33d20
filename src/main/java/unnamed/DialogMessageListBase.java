package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;
import unnamed.NodeFiler.NodeLocation;

public abstract class DialogMessageListBase extends EntryListAdapter {

    public DialogMessageListBase(LookooApplication theApplication) {
        super(theApplication);
    }

    private DialogItem event = null;

    public void setEvent(DialogItem event) {
        this.event = event;

        // A null event, or one without text2, clears the message list.
        MessageListItem messageList = (event == null || event.getMessageListId() == null)
                ? null
                : (MessageListItem)application.getNode(event.getMessageListId(), MessageType.MessageList);
        setEntries(messageList);
    }

    @Override
    public boolean refreshEntry(String name, MessageType type, NodeLocation location) {
        // Only a refresh of this event's own dialog re-fetches it and rebinds the message list.
        // The superclass still handles every refresh.
        if (event != null && event.getText() != null && event.getText().equals(name)) {
            DialogItem dialog = (DialogItem)application.getNodeInMode(name, MessageType.Dialog, LookooApplication.FetchMode.EnsureTempRead);
            setEvent(dialog);
        }
        return super.refreshEntry(name, type, location);
    }
}
