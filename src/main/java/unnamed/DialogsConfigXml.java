/*
 * Writes the id, message and email counts, email name and last-modified date of a
 * DialogsConfigEntry, and parses them back from an XmlIterator. The id, name and date are written
 * when non-null and each count when non-zero. A field whose element is absent on read is left
 * untouched in the target entry, so an entry that is reused keeps its old values there. getData
 * returns that same entry as a Payload.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Maps one DialogsConfigEntry to a <TAG> element with text child elements; readFrom fills the item
 * given to the constructor in place.
 */
public class DialogsConfigXml implements DataHolder, XmlWritable
{
    public static final String TAG = MessageType.DialogsConfig.getName();

    private final DialogsConfigEntry dialogsConfig;

    public DialogsConfigXml(DialogsConfigEntry dialogsConfig)
    {
        this.dialogsConfig = dialogsConfig;
    }

    @Override
    public Payload getData()
    {
        return getDialogsConfig();
    }

    @Override
    public void writeXml(PrintWriter writer)
    {
        // The indent and outdent steps apply only to an IndentingWriter and must stay paired
        // around the children.
        final boolean isIndenting = writer instanceof IndentingWriter;
        writer.println("<"+TAG+">");

        if (isIndenting) ((IndentingWriter) writer).indent();
        if (dialogsConfig.getId() != null) {
            writer.println("<dialogsconfigid>"+dialogsConfig.getId()+"</dialogsconfigid>");
        }

        // Counts are tested with != 0, so a negative count is written, while the dialog writer
        // needs a positive new-message counter.
        if (dialogsConfig.getMessagesNewCount() != 0) {
            writer.println("<messagesnewcount>"+dialogsConfig.getMessagesNewCount()+"</messagesnewcount>");
        }

        if (dialogsConfig.getMessagesSentCount() != 0) {
            writer.println("<messagessentcount>"+dialogsConfig.getMessagesSentCount()+"</messagessentcount>");
        }

        if (dialogsConfig.getMessagesReceivedCount() != 0) {
            // The received counts use the shortened names messagesreccount and emailreccount.
            // readFrom matches these exact strings, so a rename must be made on both sides.
            writer.println("<messagesreccount>"+dialogsConfig.getMessagesReceivedCount()+"</messagesreccount>");
        }

        if (dialogsConfig.getEmailName() != null) {
            writer.println("<emailname>"+dialogsConfig.getEmailName()+"</emailname>");
        }

        if (dialogsConfig.getEmailSentCount() != 0) {
            writer.println("<emailsentcount>"+dialogsConfig.getEmailSentCount()+"</emailsentcount>");
        }

        if (dialogsConfig.getEmailReceivedCount() != 0) {
            writer.println("<emailreccount>"+dialogsConfig.getEmailReceivedCount()+"</emailreccount>");
        }

        if (dialogsConfig.getEmailSpamCount() != 0) {
            writer.println("<emailspamcount>"+dialogsConfig.getEmailSpamCount()+"</emailspamcount>");
        }

        // The date is formatted by DateTools.formatFileTimestamp and parsed back through
        // attribute.asDate.
        if (dialogsConfig.getLastModified() != null) {
            writer.println("<lastmodified>"+DateTools.formatFileTimestamp(dialogsConfig.getLastModified())+"</lastmodified>");
        }

        if (isIndenting) ((IndentingWriter) writer).outdent();
        writer.println("</"+TAG+">");
    }

    @Override
    public void readFrom(XmlIterator iter) throws XmlParseException
    {
        if (!iter.expect(TAG)) {
            throw new XmlParseException("No '"+TAG+"' found: "+ iter.getSourceType());
        }

        // The opening tag is consumed here. Every later attribute node, up to the end of the
        // iterator, is checked against the names below, and unknown names are dropped without a
        // message.
        XmlTagOpen tag = (XmlTagOpen) iter.next();
        while (iter.hasNext()) {
            XmlNode node = iter.next();
            if (node instanceof XmlAttributeRef) {
                XmlAttributeRef attribute = (XmlAttributeRef) node;
                String key = attribute.getName();
                String value = attribute.getValue();

                if (key.equals("dialogsconfigid")) {
                    dialogsConfig.setId(value);
                }
                else if (key.equals("messagesnewcount")) {
                    // Each count is parsed with asInt, passing 0, the same value that writeXml
                    // leaves out.
                    dialogsConfig.setMessagesNewCount(attribute.asInt(0));
                }
                else if (key.equals("messagessentcount")) {
                    dialogsConfig.setMessagesSentCount(attribute.asInt(0));
                }
                else if (key.equals("messagesreccount")) {
                    dialogsConfig.setMessagesReceivedCount(attribute.asInt(0));
                }
                else if (key.equals("emailname")) {
                    dialogsConfig.setEmailName(value);
                }
                else if (key.equals("emailsentcount")) {
                    dialogsConfig.setEmailSentCount(attribute.asInt(0));
                }
                else if (key.equals("emailreccount")) {
                    dialogsConfig.setEmailReceivedCount(attribute.asInt(0));
                }
                else if (key.equals("emailspamcount")) {
                    dialogsConfig.setEmailSpamCount(attribute.asInt(0));
                }
                else if (key.equals("lastmodified")) {
                    dialogsConfig.setLastModified(attribute.asDate(null));
                }
            }
        }
    }

    public DialogsConfigEntry getDialogsConfig()
    {
        return dialogsConfig;
    }
}
