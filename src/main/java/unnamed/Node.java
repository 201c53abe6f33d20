/*
 * Holds per-node sync metadata on top of ItemRef: local and server version counters, modified and
 * synced dates, a size, a level and four flags. Each field is stored and returned as given,
 * without checks; enabled starts true and the other flags start false.
 */
package unnamed;

import java.util.Date;

public class Node extends ItemRef
{
    /**
     * Version counters start at 0 and are plain longs; nothing here compares them.
     */
    private long localVersion = 0L;
    private long serverVersion = 0L;
    private Date modified = null;
    private long size = 0L;
    private Date synced = null;
    private boolean enabled = true;
    private int level = 0;
    private boolean deleted = false;
    private boolean locked = false;
    private boolean hidden = false;

    public Node()
    {
    }

    /**
     * Passes the name and type to ItemRef; the fields below keep their defaults.
     */
    public Node(String name, MessageType type)
    {
        super(name, type);
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setLocalVersion(long localVersion)
    {
        this.localVersion = localVersion;
    }

    /**
     * Stores the Date reference itself, so later changes to that Date object show through
     * getModified.
     */
    public void setModified(Date modified)
    {
        this.modified = modified;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setServerVersion(long serverVersion)
    {
        this.serverVersion = serverVersion;
    }

    /**
     * As with setModified, the Date is kept by reference and is not copied.
     */
    public void setSynced(Date synced)
    {
        this.synced = synced;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public long getLocalVersion()
    {
        return this.localVersion;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public long getServerVersion()
    {
        return this.serverVersion;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public Date getModified()
    {
        return this.modified;
    }

    public long getSize()
    {
        return this.size;
    }

    public Date getSynced()
    {
        return this.synced;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public int getLevel()
    {
        return this.level;
    }

    public boolean isDeleted()
    {
        return this.deleted;
    }

    public boolean isLocked()
    {
        return this.locked;
    }

    public boolean isHidden()
    {
        return this.hidden;
    }
}
