/*
 * Serializes a DialogItem to a <TAG> element with plain text child elements, and reads such an
 * element back into the same item. writeXml writes only the fields that are set: non-null values,
 * and a new-message counter above zero. readFrom calls a setter only for the elements it meets, so
 * a field left out on write keeps its current value in the item on read. getData and getDialog
 * both return the item given to the constructor.
 */
package unnamed;

import java.io.PrintWriter;

public class DialogXml implements DataHolder, XmlWritable
{
    /**
     * The element name comes from the Dialog message type, so the writer and the reader always
     * agree on it.
     */
    public static final String TAG = MessageType.Dialog.getName();

    private final DialogItem dialog;

    public DialogXml(DialogItem dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public Payload getData()
    {
        return getDialog();
    }

    @Override
    public void writeXml(PrintWriter writer)
    {
        // Any PrintWriter works. The indent and outdent calls run only for an IndentingWriter and
        // must stay paired so the closing tag lines up with the opening one.
        final boolean isIndenting = writer instanceof IndentingWriter;
        writer.println("<"+TAG+">");

        if (isIndenting) ((IndentingWriter) writer).indent();
        if (dialog.getId() != null) {
            writer.println("<dialogid>"+dialog.getId()+"</dialogid>");
        }

        if (dialog.getUserId() != null) {
            writer.println("<dialogwithuserid>"+dialog.getUserId()+"</dialogwithuserid>");
        }

        if (dialog.getEmail() != null) {
            writer.println("<dialogwithemail>"+dialog.getEmail()+"</dialogwithemail>");
        }

        if (dialog.getMessageListId() != null) {
            writer.println("<messagelistid>"+ dialog.getMessageListId()+"</messagelistid>");
        }

        if (dialog.getLastModified() != null) {
            writer.println("<lastmodified>"+ DateTools.formatFileTimestamp(dialog.getLastModified())+"</lastmodified>");
        }

        // A counter of zero or less is not written. Reading a document without this element leaves
        // the item's counter as it was, so a negative counter is not restored by a round trip.
        if (dialog.getNewMessagesCounter() > 0) {
            writer.println("<newmessagescounter>"+ dialog.getNewMessagesCounter() +"</newmessagescounter>");
        }

        if (isIndenting) ((IndentingWriter) writer).outdent();
        writer.println("</"+TAG+">");
    }

    @Override
    public void readFrom(XmlIterator iter) throws XmlParseException
    {
        if (!iter.expect(TAG)) {
            throw new XmlParseException("ERROR XmlDialog.loadXml: no '"+TAG+"' found: "+iter.getSourceType());
        }

        XmlTagOpen tag = (XmlTagOpen) iter.next();
        // The loop runs until the iterator has no more nodes; it does not stop at a closing tag.
        // Only attribute nodes with a known name change the item, and any other node or name is
        // skipped without notice.
        while (iter.hasNext()) {
            XmlNode node = iter.next();
            if (node instanceof XmlAttributeRef) {
                XmlAttributeRef attribute = (XmlAttributeRef) node;
                String key = attribute.getName();
                String value = attribute.getValue();

                if (key.equals("dialogid")) {
                    dialog.setId(value);
                }
                else if (key.equals("dialogwithuserid")) {
                    dialog.setUserId(value);
                }
                else if (key.equals("dialogwithemail")) {
                    dialog.setEmail(value);
                }
                else if (key.equals("messagelistid")) {
                    dialog.setMessageListId(value);
                }
                else if (key.equals("lastmodified")) {
                    dialog.setLastModified(attribute.asDate(null));
                }
                else if (key.equals("newmessagescounter")) {
                    dialog.setNewMessagesCounter(attribute.asInt(0));
                }
            }
        }
    }

    public DialogItem getDialog()
    {
        return dialog;
    }
}
