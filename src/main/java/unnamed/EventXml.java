/*
 * Serializes an EventItem to a <TAG> element and reads it back into the wrapped item. The element
 * carries dates, weekday flags, place, free-text and address fields, coordinates, counters and
 * copy ids. writeXml leaves out null, zero and false values. readFrom calls a setter only for the
 * elements present, so omitted fields keep their earlier values in the item. writeXml and readFrom
 * override methods declared by Command, and getData exposes the same item as a Payload.
 */
package unnamed;

import java.io.PrintWriter;

public class EventXml implements DataHolder, Command
{
    public static final String TAG = MessageType.Event.getName();

    private final EventItem event;

    public EventXml(EventItem event)
    {
        this.event = event;
    }

    @Override
    public Payload getData()
    {
        return getEvent();
    }

    @Override
    public void writeXml(PrintWriter writer)
    {
        // Indentation changes only for an IndentingWriter, and each indent is matched by an
        // outdent before the closing tag.
        final boolean isIndenting = writer instanceof IndentingWriter;
        writer.println("<"+TAG+">");

        if (isIndenting) ((IndentingWriter) writer).indent();
        if (event.getToken() != null) {
            // The id is read from getToken here but stored with setKey in readFrom. Those two
            // accessors must refer to the same value for the id to come back after a read.
            writer.println("<eventid>"+XmlEntities.escape(event.getToken())+"</eventid>");
        }

        if (event.getStartDate() != null) {
            writer.println("<datefrom>"+DateTools.formatFileTimestamp(event.getStartDate())+"</datefrom>");
        }

        if (event.getEndDate() != null) {
            writer.println("<dateto>"+DateTools.formatFileTimestamp(event.getEndDate())+"</dateto>");
        }

        // The weekdays element carries the raw int from getFlags. Zero is not written, and
        // readFrom parses the value back with asInt into setFlags.
        if (event.getFlags() != 0) {
            writer.println("<weekdays>"+event.getFlags()+"</weekdays>");
        }

        if (event.getPlace() != null) {
            // The event id and the organizer, typed in ActivityEventsAdd, go through
            // XmlEntities.escape here and XmlEntities.unescape on read. The other free-text fields
            // go through XmlEntities.unescape here, and their readers pass the value through
            // XmlEntities.escape. Changing one side without the other changes what an item holds
            // after a write and a read.
            writer.println("<clientid>"+XmlEntities.escape(event.getPlace())+"</clientid>");
        }

        if (event.getTitle() != null) {
            writer.println("<title>"+XmlEntities.unescape(event.getTitle())+"</title>");
        }

        if (event.getDescription() != null) {
            writer.println("<description>"+XmlEntities.unescape(event.getDescription())+"</description>");
        }

        if (event.getImageId() != null) {
            // The image id is written and read as it is, with no entity conversion.
            writer.println("<imageid>"+event.getImageId()+"</imageid>");
        }

        if (event.getLocation() != null) {
            writer.println("<location>"+XmlEntities.unescape(event.getLocation())+"</location>");
        }

        if (event.getStreet() != null) {
            writer.println("<street>"+XmlEntities.unescape(event.getStreet())+"</street>");
        }

        if (event.getZip() != null) {
            writer.println("<zip>"+XmlEntities.unescape(event.getZip())+"</zip>");
        }

        if (event.getCity() != null) {
            writer.println("<city>"+XmlEntities.unescape(event.getCity())+"</city>");
        }

        // Coordinates are doubles compared with 0. An event at exactly 0 latitude or longitude
        // therefore writes no element for that axis, and a later read leaves the item's coordinate
        // as it was.
        if (event.getLatitude() != 0) {
            writer.println("<latitude>"+event.getLatitude()+"</latitude>");
        }

        if (event.getLongitude() != 0) {
            writer.println("<longitude>"+event.getLongitude()+"</longitude>");
        }

        // The autocoord flag is written only when true.
        if (event.isAutoCoord()) {
            writer.println("<autocoord>true</autocoord>");
        }

        if (event.getModified() != null) {
            writer.println("<lastmodified>"+DateTools.formatFileTimestamp(event.getModified())+"</lastmodified>");
        }

        // A favorite count of zero or less is not written.
        if (event.getFavoriteCount() > 0) {
            writer.println("<favoritecount>"+event.getFavoriteCount()+"</favoritecount>");
        }

        // The scan, feed and modified dates all use DateTools.formatFileTimestamp and come back
        // through attribute.asDate.
        if (event.getLastScan() != null) {
            writer.println("<lastscan>"+DateTools.formatFileTimestamp(event.getLastScan())+"</lastscan>");
        }

        if (event.getLastFeed() != null) {
            writer.println("<lastfeed>"+DateTools.formatFileTimestamp(event.getLastFeed())+"</lastfeed>");
        }

        // The element name fbcopyeventId has an upper-case I. readFrom compares names with
        // String.equals, which is case-sensitive, so the reader's string must keep this exact
        // spelling.
        if (event.getFbCopyEventId() != null) {
            writer.println("<fbcopyeventId>"+ XmlEntities.unescape(event.getFbCopyEventId())+"</fbcopyeventId>");
        }

        if (event.getFbCopyImageId() != null) {
            writer.println("<fbcopyimageid>"+ XmlEntities.unescape(event.getFbCopyImageId())+"</fbcopyimageid>");
        }

        if (isIndenting) ((IndentingWriter) writer).outdent();
        writer.println("</"+TAG+">");
    }

    @Override
    public void readFrom(XmlIterator iter) throws XmlParseException
    {
        if (!iter.expect(TAG)) {
            throw new XmlParseException("ERROR XmlEvent.loadXml: no '"+TAG+"' found: "+iter.getSourceType());
        }

        // The opening tag is taken off first. The loop then reads until the iterator has no more
        // nodes, and it ignores non-attribute nodes and unknown names without notice.
        XmlTagOpen tag = (XmlTagOpen) iter.next();
        while (iter.hasNext()) {
            XmlNode node = (XmlNode) iter.next();
            if (node instanceof XmlAttributeRef) {
                XmlAttributeRef attribute = (XmlAttributeRef) node;
                String key = attribute.getName();
                String value = attribute.getValue();

                if (key.equals("eventid")) {
                    event.setKey(XmlEntities.unescape(value));
                }
                else if (key.equals("datefrom")) {
                    event.setStartDate(attribute.asDate(null));
                }
                else if (key.equals("dateto")) {
                    event.setEndDate(attribute.asDate(null));
                }
                else if (key.equals("weekdays")) {
                    event.setFlags(attribute.asInt(0));
                }
                else if (key.equals("clientid")) {
                    event.setPlace(XmlEntities.unescape(value));
                }
                else if (key.equals("title")) {
                    event.setTitle(XmlEntities.escape(value));
                }
                else if (key.equals("description")) {
                    event.setDescription(XmlEntities.escape(value));
                }
                else if (key.equals("imageid")) {
                    // getValue is passed through unchanged, matching the unconverted write of the
                    // image id.
                    event.setImageId(attribute.getValue());
                }
                else if (key.equals("location")) {
                    event.setLocation(XmlEntities.escape(value));
                }
                else if (key.equals("street")) {
                    event.setStreet(XmlEntities.escape(value));
                }
                else if (key.equals("zip")) {
                    event.setZip(XmlEntities.escape(value));
                }
                else if (key.equals("city")) {
                    event.setCity(XmlEntities.escape(value));
                }
                else if (key.equals("latitude")) {
                    // Latitude and longitude are parsed with asDouble, passing 0.0, the value that
                    // writeXml leaves out.
                    event.setLatitude(attribute.asDouble(0.0));
                }
                else if (key.equals("longitude")) {
                    event.setLongitude(attribute.asDouble(0.0));
                }
                else if (key.equals("autocoord")) {
                    // The flag is set from the element's text through asBoolean. Because writeXml
                    // emits the element only when true, a false flag is never set from the
                    // document.
                    event.setAutoCoord(attribute.asBoolean(false));
                }
                else if (key.equals("lastmodified")) {
                    event.setModified(attribute.asDate(null));
                }
                else if (key.equals("favoritecount")) {
                    // The count is parsed with asInt, passing 0. A stored count of zero or less is
                    // never written, so it is not restored by a read.
                    event.setFavoriteCount(attribute.asInt(0));
                }
                else if (key.equals("lastscan")) {
                    event.setLastScan(attribute.asDate(null));
                }
                else if (key.equals("lastfeed")) {
                    event.setLastFeed(attribute.asDate(null));
                } else if (key.equals("fbcopyeventId")) {
                    event.setFbCopyEventId(XmlEntities.escape(value));
                } else if (key.equals("fbcopyimageid")) {
                    event.setFbCopyImageId(XmlEntities.escape(value));
                }
            }
        }
    }

    public EventItem getEvent()
    {
        return event;
    }
}
