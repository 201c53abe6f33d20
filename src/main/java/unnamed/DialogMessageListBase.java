package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;
import unnamed.NodeFiler.NodeLocation;

public abstract class DialogMessageListBase extends EntryListAdapter {

    public DialogMessageListBase(LookooApplication theApplication) {
        super(theApplication);
    }

    private DialogItem dialog = null;

    public void setDialog(DialogItem dialog) {
        this.dialog = dialog;

        // A null dialog, or one without a message list id, clears the message list.
        MessageListItem messageList = (dialog == null || dialog.getMessageListId() == null)
                ? null
                : (MessageListItem)application.getNode(dialog.getMessageListId(), MessageType.MessageList);
        setEntries(messageList);
    }

    @Override
    public boolean refreshEntry(String name, MessageType type, NodeLocation location) {
        // Only a refresh of this dialog re-fetches it and rebinds the message list.
        // The superclass still handles every refresh.
        if (dialog != null && dialog.getText() != null && dialog.getText().equals(name)) {
            DialogItem refreshed = (DialogItem)application.getNodeInMode(name, MessageType.Dialog, LookooApplication.FetchMode.EnsureTempRead);
            setDialog(refreshed);
        }
        return super.refreshEntry(name, type, location);
    }
}
