/*
 * Turns a RelationList into the adapter's entries: each relation becomes an item reference to one
 * of its two ends, typed by what the list's relation type relates to, and the list's relation type
 * and cause become the filter. The list and its direction are kept so refreshEntry can rebuild the
 * entries when the same list node is saved again.
 */
package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

/**
 * Adapter class for relation lists.
 */
public abstract class RelationListBase extends EntryListAdapter {

    private RelationList relations = null;
    /**
     * True lists each relation's from id, false its to id; stored so a reload keeps the same
     * direction.
     */
    private boolean inverted = false;

    public RelationListBase(LookooApplication app) {
        super(app);
    }

    /**
     * A relation type not named in the switch also ends as Undefined after it.
     */
    private static MessageType getEntityType(RelationList rl) {
        switch (rl.getRelationType()) {
            case Undefined:
                return MessageType.Undefined;
            case UserRelatesEvent:
                return MessageType.Event;
            case UserRelatesImage:
                return MessageType.Image;
            case UserRelatesInterest:
                return MessageType.Interest;
            case UserRelatesMessage:
                return MessageType.Message;
            case UserRelatesUser:
                return MessageType.UserConfig;
            case UserRelatesChat:
                return MessageType.Chat;
        }
        return MessageType.Undefined;
    }

    public void setRelations(RelationList relations, boolean inverted) {
        this.relations = relations;
        this.inverted = inverted;
        // A null list clears the entries and leaves the filter as it was.
        if (relations == null) {
            setEntries(null);
        }
        else {
            MessageType t = getEntityType(relations);
            EntryList entries = new EntryList(relations.size());
            for (Relation r: relations) {
                ItemRef ir = new ItemRef();
                ir.setName(inverted ? r.getFromId() : r.getToId());
                // Every entry in a list gets the same type, except the dialogs among the user's chats.
                ir.setType(t == MessageType.Chat && application.getNode(ir.getName(), MessageType.Undefined) instanceof DialogItem ? MessageType.Dialog : t);
                entries.add(ir);
            }
            setEntries(entries);
            setFilter(relations.getRelationType(), relations.getCause());
        }
    }

    @Override
    public boolean refreshEntry(String name, MessageType type, NodeFiler.NodeLocation location) {
        // A temp save (location null) leaves the committed list unchanged, so it reloads nothing.
        if (location != null && relations != null && relations.getName() != null && relations.getName().equals(name)) {
            // If the node is gone, setRelations receives null and clears the entries; in every
            // case the superclass then runs and its result is returned.
            RelationList newRelations = (RelationList) application.getNode(name, MessageType.Relations);
            setRelations(newRelations, inverted);
        }
        return super.refreshEntry(name, type, location);
    }
}
