/*
 * Converts a DominionItem to and from a <TAG> element. The element holds the item's id, three
 * timestamps, owner and system states, admin and test flags, and the lists of user and device
 * config ids. writeXml skips unset values (null, Undefined or false) and writes one element per
 * list entry. readFrom walks the iterator after the opening tag, applies each known element to the
 * wrapped item and reports unknown names on System.err. List entries are appended to whatever the
 * item's lists already hold.
 */
package unnamed;

import java.io.PrintWriter;

public class DominionXml implements DataHolder, XmlWritable
{
    public static final String TAG = MessageType.Dominion.getName();

    private final DominionItem dominion;

    public DominionXml(DominionItem dominion)
    {
        this.dominion = dominion;
    }

    @Override
    public Payload getData()
    {
        return getDominion();
    }

    @Override
    public void writeXml(PrintWriter writer)
    {
        final boolean isIndenting = writer instanceof IndentingWriter;
        writer.println("<"+TAG+">");

        if (isIndenting) ((IndentingWriter) writer).indent();
        if (dominion.getId() != null) {
            writer.println("<dominionid>"+dominion.getId()+"</dominionid>");
        }

        if (dominion.getCreated() != null) {
            writer.println("<created>"+DateTools.formatFileTimestamp(dominion.getCreated())+"</created>");
        }

        if (dominion.getLastAccess() != null) {
            writer.println("<lastaccess>"+DateTools.formatFileTimestamp(dominion.getLastAccess())+"</lastaccess>");
        }

        if (dominion.getLastInteraction() != null) {
            writer.println("<lastinteraction>"+DateTools.formatFileTimestamp(dominion.getLastInteraction())+"</lastinteraction>");
        }

        // A state is stored by its label, and Undefined is never written. On read, a label that
        // ItemState.fromLabel does not recognise gives null and becomes Undefined, so both paths
        // settle on the same value.
        if (dominion.getOwnerState() != ItemState.Undefined) {
            writer.println("<ownerstate>"+dominion.getOwnerState().getLabel()+"</ownerstate>");
        }

        if (dominion.getSystemState() != ItemState.Undefined) {
            writer.println("<systemstate>"+dominion.getSystemState().getLabel()+"</systemstate>");
        }

        // The flags appear only when true. An absent flag leaves the item's flag unchanged on
        // read; it is not reset to false.
        if (dominion.isAdminUser()) {
            writer.println("<adminuser>true</adminuser>");
        }

        if (dominion.isTestUser()) {
            writer.println("<testuser>true</testuser>");
        }

        // Each id becomes its own element, in list order. An empty list writes nothing.
        for (String name : dominion.getUserConfigIds()) {
            writer.println("<userconfigid>"+name+"</userconfigid>");
        }

        for (String tag : dominion.getDeviceConfigIds()) {
            writer.println("<deviceconfigid>"+tag+"</deviceconfigid>");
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

        iter.next();
        while (iter.hasNext()) {
            XmlNode node = iter.next();
            if (node instanceof XmlAttributeRef) {
                XmlAttributeRef attribute = (XmlAttributeRef) node;
                String key = attribute.getName();
                String value = attribute.getValue();

                if (key.equals("dominionid")) {
                    dominion.setId(value);
                }
                else if (key.equals("created")) {
                    dominion.setCreated(attribute.asDate(null));
                }
                else if (key.equals("lastaccess")) {
                    dominion.setLastAccess(attribute.asDate(null));
                }
                else if (key.equals("lastinteraction")) {
                    dominion.setLastInteraction(attribute.asDate(null));
                }
                else if (key.equals("ownerstate")) {
                    ItemState state = ItemState.fromLabel(value);
                    dominion.setOwnerState(state != null ? state : ItemState.Undefined);
                }
                else if (key.equals("systemstate")) {
                    ItemState mode = ItemState.fromLabel(value);
                    dominion.setSystemState(mode != null ? mode : ItemState.Undefined);
                }
                else if (key.equals("adminuser")) {
                    dominion.setAdminUser(attribute.asBoolean(false));
                }
                else if (key.equals("testuser")) {
                    dominion.setTestUser(attribute.asBoolean(false));
                }
                else if (key.equals("userconfigid")) {
                    // getUserConfigIds and getDeviceConfigIds must return the item's own non-null
                    // lists, because ids are added to them directly. An id that is already present
                    // is added again.
                    dominion.getUserConfigIds().add(value);
                }
                else if (key.equals("deviceconfigid")) {
                    dominion.getDeviceConfigIds().add(value);
                }
                else if (key.equals(TAG)) {
                    // ignore
                }
                else {
                    // Any other name is reported and skipped and does not fail the parse. An
                    // attribute named after the wrapper tag is skipped quietly by the branch
                    // above.
                    System.err.println("Ignoring unknown element '" + key + "' in <"+TAG+">");
                }
            }
        }
    }

    public DominionItem getDominion()
    {
        return dominion;
    }
}
