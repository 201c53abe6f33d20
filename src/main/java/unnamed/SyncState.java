/*
 * Status pairs each constant with a lower-case text form, and fromValue maps that text back to the
 * constant. Setters and getters store values without checks, so any mix of status, sequence, date
 * and node list is allowed.
 */
package unnamed;

import java.util.Date;

/**
 * Holds a status with a node sequence, a last server modification and a node list. The
 * no-argument form starts as Undefined, with zero node sequence and null date and nodes.
 */
public class SyncState
{
    private Status state = Status.Undefined;
    private long nodeSequence = 0L;
    private Date lastServerModified = null;
    /**
     * Stays null until setNodes is called; getNodes returns that same NodeList, not a copy.
     */
    private NodeList nodes = null;

    public SyncState()
    {
    }

    /**
     * Only the status is set; the sequence, date and nodes keep their defaults.
     */
    public SyncState(Status state)
    {
        this.state = state;
    }

    public Status getState()
    {
        return this.state;
    }

    public void setNodeSequence(long nodeSequence)
    {
        this.nodeSequence = nodeSequence;
    }

    public void setState(Status state)
    {
        this.state = state;
    }

    public void setNodes(NodeList nodes)
    {
        this.nodes = nodes;
    }

    public void setLastServerModified(Date lastServerModified)
    {
        this.lastServerModified = lastServerModified;
    }

    public long getNodeSequence()
    {
        return this.nodeSequence;
    }

    public Date getLastServerModified()
    {
        return this.lastServerModified;
    }

    public NodeList getNodes()
    {
        return this.nodes;
    }

    public static enum Status
    {
        Undefined("undefined"),
        NodesComplete("nodescomplete"),
        NodesModified("nodesmodified"),
        NodesDelete("nodesdelete"),
        NodesDeleted("nodesdeleted"),
        DataMissing("datamissing"),
        DataSaved("datasaved");

        /**
         * Text form of the constant, returned by getValue and matched by fromValue; each
         * constant's text is distinct, so at most one constant matches.
         */
        private final String value;

        private Status(String value)
        {
            this.value = value;
        }

        /**
         * Searches values() in order with a case-sensitive match. "nodesdeleted" gives
         * NodesDeleted, while "NodesDeleted", unknown text or null all give null rather than
         * Undefined.
         */
        public static Status fromValue(String value)
        {
            Status found = null;
            if (value != null) {
                for (Status test : Status.values()) {
                    if (value.equals(test.getValue())) {
                        found = test;
                        break;
                    }
                }
            }
            return found;
        }

        public String getValue()
        {
            return this.value;
        }
    }
}
