/*
 * Holds relations in an ArrayList and can pin a type, cause, sender id and receiver id that every
 * added relation must match. Each pin starts open (Undefined or null). Once its setter gives it a
 * value, it may only be set again to that same value; any other value throws
 * IllegalArgumentException. add, findRelation, removeRelation, getLatest, clear and size lock on
 * the list object, and lookups and removals go by each relation's receiver id. The list's own id
 * serves as its identifier text, name and serialized form.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class RelationList implements ImageSource, Iterable<Relation> {

    private final ArrayList<Relation> relations = new ArrayList<Relation>();
    /**
     * List item identifier/reference.
     */
    private String id;
    /**
     * Relation type.
     */
    private RelationType type = RelationType.Undefined;
    /**
     * Sender contact identifier.
     */
    private String fromId = null;
    /**
     * Receiver contact identifier.
     */
    private String toId = null;
    /**
     * Relation cause.
     */
    private RelationCause cause = RelationCause.Undefined;

    /**
     * Get the identifier text.
     * @return list item identifier
     */
    @Override
    public String getText() {
        return id;
    }

    public synchronized void add(Relation relation) {
        // All pins are checked before the insert, so a failed add leaves the list unchanged; for
        // example, with type pinned to UserRelatesUser, adding a UserRelatesEvent relation throws.
        if(type != null && type != RelationType.Undefined && type != relation.getType())
            throw new IllegalArgumentException("Unable to insert incompatible relation type "+relation.getType()+" into relations list type "+type+".");
        if(cause != null && cause != RelationCause.Undefined && cause != relation.getCause())
            throw new IllegalArgumentException("Unable to insert incompatible relation cause "+relation.getCause()+" into relations list cause "+cause+".");
        // A pinned fromId rejects a relation whose fromId is null, since equals(null) is false.
        if(fromId != null && !fromId.equals(relation.getFromId()))
            throw new IllegalArgumentException("Unable to insert incompatible relation from "+relation.getFromId()+" into relations list from "+fromId+".");
        if(toId != null && !toId.equals(relation.getToId()))
            throw new IllegalArgumentException("Unable to insert incompatible relation to "+relation.getToId()+" into relations list to "+toId+".");
        relations.add(relation);
    }

    public void setCause(RelationCause cause) {
        // Undefined counts as open, so the first real cause pins the list. Setting the same cause
        // again passes, while any other cause, including null or Undefined, throws on a pinned
        // list.
        if(this.cause != null && this.cause != RelationCause.Undefined && this.cause != cause)
            throw new IllegalArgumentException("Unable to change relationlist cause "+this.cause+" to "+cause+".");
        this.cause = cause == null ? RelationCause.Undefined : cause;
    }

    public void setType(RelationType type) {
        if(this.type != null && this.type != RelationType.Undefined && this.type != type)
            throw new IllegalArgumentException("Unable to change relationlist type "+this.type+" to "+type+".");
        this.type = type == null ? RelationType.Undefined : type;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public MessageType getType() {
        return MessageType.Relations;
    }

    public void setFromId(String fromId) {
        if(this.fromId != null && !this.fromId.equals(fromId))
            throw new IllegalArgumentException("Unable to change relationlist from "+this.fromId+" to "+fromId+".");
        // Once non-null, fromId can't be cleared, because setFromId(null) fails the equals check
        // above and throws.
        this.fromId = fromId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return id;
    }

    public String serialize() {
        return id;
    }

    public void setToId(String toId) {
        if(this.toId != null && !this.toId.equals(toId))
            throw new IllegalArgumentException("Unable to change relationlist from "+this.toId+" to "+toId+".");
        this.toId = toId;
    }

    public synchronized Relation findRelation(String id) {
        // Returns the first relation whose toId equals id; id must be non-null because equals is
        // called on it.
        for(Relation r : relations) {
            if(id.equals(r.getToId()))
                return r;
        }
        return null;
    }

    public RelationType getRelationType() {
        return type;
    }

    public String getFromId() {
        return fromId;
    }

    public synchronized boolean removeRelation(String id) {
        for(Iterator<Relation> it = relations.iterator(); it.hasNext(); ) {
            // Only the first match is removed, so a duplicate toId stays in the list and each call
            // removes one more.
            if(id.equals(it.next().getToId())) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public String getToId() {
        return toId;
    }

    public RelationCause getCause() {
        return cause;
    }

    public synchronized Relation getLatest() {
        Relation latest = null;
        for(Relation r : relations) {
            // Entries without a timestamp are skipped, and the strict after test keeps the earlier
            // entry on ties, so two relations with equal times give the first one. An empty list,
            // or one with no timestamps, gives null.
            if(r.getTimestamp() != null && (latest == null || r.getTimestamp().after(latest.getTimestamp()))) {
                latest = r;
            }
        }
        return latest;
    }

    public synchronized void clear() {
        relations.clear();
    }

    @Override
    public Iterator<Relation> iterator() {
        // Hands out the backing list's iterator without taking the lock, and that iterator's
        // remove deletes from this list directly.
        return relations.iterator();
    }

    public synchronized int size() {
        return relations.size();
    }

    public RelationList() {}
}
