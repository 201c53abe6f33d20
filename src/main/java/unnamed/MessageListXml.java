/*
 * Binds a MessageListItem to the PartXml reader/writer under the message list element name, adding
 * no tags of its own.
 */
package unnamed;

import java.io.PrintWriter;

public class MessageListXml extends PartXml implements DataHolder
{
  // ======================================================================
  // === Constant(s) ======================================================
  // ======================================================================
  /**
   * XML root element node name.
   */
  public static final String ELEMENT_NAME = MessageType.MessageList.getName();
  private MessageListItem messageList;

  public MessageListXml(MessageListItem messageList)
  {
    super(ELEMENT_NAME,messageList);
    this.messageList = messageList;
  }

  public Payload getData()
  {
    return getMessageList();
  }
  
  /**
   * Returns false for every tag, so PartXml logs as unknown any tag it does not handle itself.
   */
  protected boolean readExtra(XmlAttributeRef data)
  {
    String tag = data.getSimpleName();
    String value = data.getContent();
    return false;
  }
  
  public MessageListItem getMessageList()
  {
    return messageList;
  }

  protected void writeExtra(PrintWriter out)
  { 
  }

  /**
   * Two instances are equal when their message lists are both null or are equal; hashCode uses the
   * same single field.
   */
  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof MessageListXml))
      return false;
    MessageListXml other = (MessageListXml)o;
    return messageList == null ? other.messageList == null : messageList.equals(other.messageList);
  }

  @Override
  public int hashCode()
  {
    return messageList == null ? 0 : messageList.hashCode();
  }
}
