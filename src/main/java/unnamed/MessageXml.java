/*
 * Serializes one MessageItem to a message element and fills one from such an element. writeXml
 * emits a child tag for each field that is set. readFrom maps each child tag back to its setter
 * and ignores tags it does not know. Dates go out through DateTools.formatFileTimestamp and come
 * back through asDate, with null passed as the fallback.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Wrapper for an MessageItem to read/write the MessageItem to/from an XMLStream.
 */
public class MessageXml implements DataHolder,XmlWritable
{
  // ======================================================================
  // === Constant(s) ======================================================
  // ======================================================================
  /**
   * XML root element node name.
   */
  public static final String ELEMENT_NAME = MessageType.Message.getName();

  // ======================================================================
  // === Field(s) =========================================================
  // ======================================================================
  /**
   * The message refence item of this class
   */
  private final MessageItem message;

  // ======================================================================
  // === Constructor(s) ===================================================
  // ======================================================================
  /**
   * Create a reader/writer for the given MessageItem.
   */
  public MessageXml(MessageItem message)
  { 
    this.message = message;
  }

  // ======================================================================
  // === Method(s) ========================================================
  // ======================================================================
  // Own Methods ----------------------------------------------------------
  /**
   * Retreive the MessageItem
   */
  public MessageItem getMessage()
  { 
    return message;
  }

  // XmlWritable Methods --------------------------------------------------
  public Payload getData()
  {
    return getMessage();
  }

  /*
   * (non-Javadoc)
   * @see unnamed.XmlWritable#writeXml(java.io.PrintWriter)
   */
  public void writeXml(PrintWriter out)
  {
    boolean indent = (out instanceof IndentingWriter);
    out.println("<" + ELEMENT_NAME + ">");
    if (indent) {
      ((IndentingWriter)out).indent();
    }

    // Null fields are left out, so on read their setters are never called and the item keeps
    // whatever value it already had.
    if (message.getId() != null) {
      out.println("<messageid>" + message.getId() + "</messageid>");
    }

    // A content type of zero is left out. On read, 0 is passed to asInt as the fallback.
    if (message.getContentType() != 0) {
      out.println("<contenttype>" + message.getContentType() + "</contenttype>");
    }

    // Sender, receiver and chat ids are written as they are, without escaping, and readFrom stores
    // their raw content.
    if (message.getSender() != null) {
      out.println("<fromuserconfigid>" + message.getSender() + "</fromuserconfigid>");
    }

    if (message.getReceiver() != null) {
      out.println("<touserconfigid>" + message.getReceiver() + "</touserconfigid>");
    }

    if (message.getChatId() != null) {
      out.println("<chatid>" + message.getChatId() + "</chatid>");
    }

    // Each date is formatted with DateTools.formatFileTimestamp; readFrom reads each of these tags
    // back with asDate(null).
    if (message.getSent() != null) {
      out.println("<writedate>" + DateTools.formatFileTimestamp(message.getSent()) + "</writedate>");
    }

    if (message.getReadDate() != null) {
      out.println("<readdate>" + DateTools.formatFileTimestamp(message.getReadDate()) + "</readdate>");
    }

    // The message text is passed through XmlEntities.escape here, and through
    // XmlEntities.unescape in readFrom.
    if (message.getMessageText() != null) {
      out.println("<messagetext>" + XmlEntities.escape(message.getMessageText()) + "</messagetext>");
    }

    if (message.getDeletedBySender() != null) {
      out.println("<deletedbysender>" + DateTools.formatFileTimestamp(message.getDeletedBySender()) + "</deletedbysender>");
    }

    if (message.getDeletedByReceiver() != null) {
      out.println("<deletedbyreceiver>" + DateTools.formatFileTimestamp(message.getDeletedByReceiver()) + "</deletedbyreceiver>");
    }

    if (indent) {
      ((IndentingWriter)out).outdent();
    }
    out.println("</" + ELEMENT_NAME + ">");
  }

  /*
   * (non-Javadoc)
   * @see unnamed.XmlWritable#readFrom(unnamed.XmlIterator)
   */
  public void readFrom(XmlIterator iter) throws XmlParseException
  {
    // If expect does not report the message element, an XmlParseException is thrown before any
    // field is set.
    if (!iter.expect(ELEMENT_NAME)) {
      throw new XmlParseException("ERROR XmlMessage.loadXml: no '" + ELEMENT_NAME + "' found: " + iter.getSourceType());
    }
    // Consumes the opening tag so the loop starts at the children.
    XmlTagOpen item = (XmlTagOpen)iter.next();
    while (iter.hasNext()) {
      XmlNode node = iter.next();
      // Only XmlAttributeRef nodes carry a tag name and content; every other node kind is skipped.
      if (!(node instanceof XmlAttributeRef)) continue;
      XmlAttributeRef data = (XmlAttributeRef)node;
      String tag = data.getSimpleName();
      String value = data.getContent();

      // Tags without a branch, including the message element's own name, fall through every test
      // and are ignored without a message.
      if (tag.equals("messageid")) {
        message.setId(value);
      } else if (tag.equals("contenttype")) {
        message.setContentType(data.asInt(0));
      } else if (tag.equals("fromuserconfigid")) {
        message.setSender(value);
      } else if (tag.equals("touserconfigid")) {
        message.setReceiver(value);
      } else if (tag.equals("chatid")) {
        message.setChatId(value);
      } else if (tag.equals("writedate")) {
        message.setSent(data.asDate(null));
      } else if (tag.equals("readdate")) {
        message.setReadDate(data.asDate(null));
      } else if (tag.equals("messagetext")) {
        message.setMessageText(XmlEntities.unescape(value));
      } else if (tag.equals("deletedbysender")) {
        message.setDeletedBySender(data.asDate(null));
      } else if (tag.equals("deletedbyreceiver")) {
        message.setDeletedByReceiver(data.asDate(null));
      }
    }
  }
}
