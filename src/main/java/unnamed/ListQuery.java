/*
 * Pairs an EntryList with a list id that serves as its identifier text and stays null until
 * setListId is called, and tags it as a QueryList message.
 */
package unnamed;

public class ListQuery extends EntryList implements ImageSource {

    private String listId = null;

    public ListQuery() {}

    @Override
    public String getText() {
        return listId;
    }

    @Override
    public MessageType getType() {
        return MessageType.QueryList;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getListId() {
        return listId;
    }
}
