package unnamed;

import java.util.Date;

/**
 * One directed relation from fromId to toId. RelationList finds and removes entries by toId.
 */
public class Relation {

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
     * Relation priority.
     */
    private int priority = 0;
    /**
     * Relation time stamp.
     */
    private Date timestamp = null;

    /**
     * Relation list item.
     */
    public Relation() {}

    /**
     * Relation list item.
     * @param type relation type
     * @param cause relation cause
     */
    public Relation(final RelationType type, final RelationCause cause) {
        // This constructor stores both values as given, so null is kept here, while setType and
        // setCause map null to Undefined.
        this.type = type;
        this.cause = cause;
    }

    /**
     * Get the relation type.
     * @return relation type
     */
    public RelationType getType() {
        return type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCause(RelationCause cause) {
        // null becomes Undefined, so RelationList.add compares against a constant rather than
        // null.
        this.cause = cause == null ? RelationCause.Undefined : cause;
    }

    public void setType(RelationType type) {
        this.type = type == null ? RelationType.Undefined : type;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    /**
     * The timestamp may stay null. RelationList.getLatest skips entries without one.
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getFromId() {
        return fromId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getToId() {
        return toId;
    }

    public RelationCause getCause() {
        return cause;
    }

    public int getPriority() {
        return priority;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
