/*
 * Writes an EventsConfigItem's id, total count, near10, near20 and near50 counts, four query list
 * ids and update date as child elements of a <TAG> element, and reads them back into the wrapped
 * item. Null ids and dates and zero counts are left out. readFrom sets a field only when its
 * element appears, so an item that is reused keeps its values for omitted elements. getData and
 * getEventsConfig return the item passed to the constructor.
 */
package unnamed;

import java.io.PrintWriter;

public class EventsConfigXml implements DataHolder, XmlWritable
{
    public static final String TAG = MessageType.EventsConfig.getName();

    private final EventsConfigItem eventsConfig;

    public EventsConfigXml(EventsConfigItem eventsConfig)
    {
        this.eventsConfig = eventsConfig;
    }

    @Override
    public Payload getData()
    {
        return getEventsConfig();
    }

    @Override
    public void writeXml(PrintWriter writer)
    {
        // The indent and outdent calls run only for an IndentingWriter and must remain a matched
        // pair.
        final boolean isIndenting = writer instanceof IndentingWriter;
        writer.println("<"+TAG+">");

        if (isIndenting) ((IndentingWriter) writer).indent();
        // The id is written from getId but read back through setKey. Both must address the same
        // value for the id to come back after a read.
        if (eventsConfig.getId() != null) {
            writer.println("<eventsconfigid>"+eventsConfig.getId()+"</eventsconfigid>");
        }

        if (eventsConfig.getTotalCount() != 0) {
            writer.println("<eventstotalcount>"+eventsConfig.getTotalCount()+"</eventstotalcount>");
        }

        // The three near counts use the element names eventsnear10count, eventsnear20count and
        // eventsnear50count, and a count of 0 writes nothing.
        if (eventsConfig.getNear10Count() != 0) {
            writer.println("<eventsnear10count>"+eventsConfig.getNear10Count()+"</eventsnear10count>");
        }

        if (eventsConfig.getNear20Count() != 0) {
            writer.println("<eventsnear20count>"+eventsConfig.getNear20Count()+"</eventsnear20count>");
        }

        if (eventsConfig.getNear50Count() != 0) {
            writer.println("<eventsnear50count>"+eventsConfig.getNear50Count()+"</eventsnear50count>");
        }

        // The four list ids are written as the getters return them and stored back from
        // attribute.getValue with no conversion.
        if (eventsConfig.getCalendarQueriesListId() != null) {
            writer.println("<calendarquerieslistid>"+eventsConfig.getCalendarQueriesListId()+"</calendarquerieslistid>");
        }

        if (eventsConfig.getVenueQueriesListId() != null) {
            writer.println("<venuequerieslistid>"+eventsConfig.getVenueQueriesListId()+"</venuequerieslistid>");
        }

        if (eventsConfig.getSystemQueriesListId() != null) {
            writer.println("<systemquerieslistid>"+eventsConfig.getSystemQueriesListId()+"</systemquerieslistid>");
        }

        if (eventsConfig.getUserQueriesListId() != null) {
            writer.println("<userquerieslistid>"+eventsConfig.getUserQueriesListId()+"</userquerieslistid>");
        }

        // The item keeps this date as updated, but it travels as lastmodified, the element name
        // the other writers here also use.
        if (eventsConfig.getUpdated() != null) {
            writer.println("<lastmodified>"+DateTools.formatFileTimestamp(eventsConfig.getUpdated())+"</lastmodified>");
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

        XmlTagOpen tag = (XmlTagOpen) iter.next();
        while (iter.hasNext()) {
            // Nodes other than attribute references are skipped, and so are unrecognised names,
            // all without notice. The loop ends only when the iterator is exhausted.
            XmlNode node = (XmlNode) iter.next();
            if (node instanceof XmlAttributeRef) {
                XmlAttributeRef attribute = (XmlAttributeRef) node;
                String key = attribute.getName();
                String value = attribute.getValue();

                if (key.equals("eventsconfigid")) {
                    eventsConfig.setKey(value);
                }
                else if (key.equals("eventstotalcount")) {
                    // Counts are parsed with asInt, passing 0, matching the zero that writeXml
                    // leaves out.
                    eventsConfig.setTotalCount(attribute.asInt(0));
                }
                else if (key.equals("eventsnear10count")) {
                    eventsConfig.setNear10Count(attribute.asInt(0));
                }
                else if (key.equals("eventsnear20count")) {
                    eventsConfig.setNear20Count(attribute.asInt(0));
                }
                else if (key.equals("eventsnear50count")) {
                    eventsConfig.setNear50Count(attribute.asInt(0));
                }
                else if (key.equals("calendarquerieslistid")) {
                    eventsConfig.setCalendarQueriesListId(value);
                }
                else if (key.equals("venuequerieslistid")) {
                    eventsConfig.setVenueQueriesListId(value);
                }
                else if (key.equals("systemquerieslistid")) {
                    eventsConfig.setSystemQueriesListId(value);
                }
                else if (key.equals("userquerieslistid")) {
                    eventsConfig.setUserQueriesListId(value);
                }
                else if (key.equals("lastmodified")) {
                    eventsConfig.setUpdated(attribute.asDate(null));
                }
            }
        }
    }

    public EventsConfigItem getEventsConfig()
    {
        return eventsConfig;
    }
}
