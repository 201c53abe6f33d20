package unnamed;

/**
 * A reference to one node: its name (the node id) and its MessageType. The id and node-type
 * accessors are the names the sync layer uses for the same two fields.
 */
public class ItemRef
{
    private String name = null;
    private MessageType type = MessageType.Undefined;

    public ItemRef()
    {
    }

    public ItemRef(String name, MessageType type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public MessageType getType()
    {
        return this.type;
    }

    public void setType(MessageType type)
    {
        this.type = type;
    }

    public String getId()
    {
        return this.name;
    }

    public void setId(String id)
    {
        this.name = id;
    }

    public String getNodeId()
    {
        return this.name;
    }

    public void setNodeId(String id)
    {
        this.name = id;
    }

    public MessageType getNodeType()
    {
        return this.type;
    }

    public void setNodeType(MessageType type)
    {
        this.type = type;
    }
}
