/*
 * Writes an EventQuery as an XML element named by MessageType.QueryEvent and reads such an element
 * back into the same EventQuery. Besides the identity fields and timestamps shared with the other
 * query types, it carries a distance range, a start offset parsed with Duration.parse, a date
 * range and a favorites filter. Several of these reuse child names from the other query formats.
 * Only fields with a set value are written, and on read only recognised children change the query,
 * leaving every other field as it was.
 */
package unnamed;

import java.io.PrintWriter;
import java.text.ParseException;

/**
 * Main-class for XML importing and exporting of EventQuery objects.
 *
 */
public class QueryEventXml implements DataHolder, XmlWritable {

/**
 * One element name used by writeXml, by the expect check in readFrom and in its error messages.
 */
public static final String queryEventTag = MessageType.QueryEvent.getName();

/**
 * Target of both directions, assigned once in the constructor; readFrom fills it through setters.
 */
private final EventQuery query;

public QueryEventXml(final EventQuery quer) {
    this.query = quer;
}

@Override
public ImageSource getData() {
    return getQuery();
}

@Override
public void writeXml(final PrintWriter writer) {
    // Indentation is applied only for an IndentingWriter, with indent and outdent paired around
    // the children.
    final boolean indenting = (writer instanceof IndentingWriter);

    writer.println ("<"+queryEventTag+">");
    if (indenting) ((IndentingWriter)writer).indent();

    // Several EventQuery fields reuse the element names of the other query types. Source goes
    // under variant, keyword under orderby, search word under searchword, min distance under
    // distancefrom, max distance under distanceto, start offset under startoffset, and favorites
    // filter under favorites. The reader below uses the same mapping, so a renamed element must
    // change on both sides.
    if (null != query.getQueryId())          writer.println ("<queryid>"          +       query.getQueryId()                          +"</queryid>");
    if (null != query.getQueryResultId())    writer.println ("<queryresultid>"    +       query.getQueryResultId()                    +"</queryresultid>");
    if (null != query.getUserConfigId())     writer.println ("<userconfigid>"     +       query.getUserConfigId()                     +"</userconfigid>");
    if (null != query.getSortName())         writer.println ("<sortname>"         +       query.getSortName()                         +"</sortname>");
    // Query name and search word are escaped here and unescaped in readFrom. The other text fields
    // pass through unchanged.
    if (null != query.getQueryName())        writer.println ("<queryname>"        +XmlEntities.escape(query.getQueryName())           +"</queryname>");
    if (null != query.getLastModified())     writer.println ("<lastmodified>"     +DateTools.formatFileTimestamp(query.getLastModified())  +"</lastmodified>");
    if (null != query.getLastExecuted())     writer.println ("<lastexecuted>"     +DateTools.formatFileTimestamp(query.getLastExecuted())  +"</lastexecuted>");
    if (null != query.getLastRead())         writer.println ("<lastread>"         +DateTools.formatFileTimestamp(query.getLastRead())      +"</lastread>");
    if (query.isSystemQuery())               writer.println ("<systemquery>true</systemquery>");
    // The EventSource label is stored in the variant element. Undefined is left out, which is also
    // the value readFrom falls back to for an unknown label.
    if ((null != query.getSource()) && (query.getSource() != EventQuery.EventSource.Undefined))
                                             writer.println ("<variant>"           +       query.getSource().getLabel()               +"</variant>");
    if (null != query.getKeyword())          writer.println ("<orderby>"          +       query.getKeyword()                          +"</orderby>");
    if (0.0 != query.getLatitude())          writer.println ("<locationlatitude>"+        query.getLatitude()                         +"</locationlatitude>");
    if (0.0 != query.getLongitude())         writer.println ("<locationlongitude>"+       query.getLongitude()                        +"</locationlongitude>");
    if (null!= query.getSearchWord())        writer.println ("<searchword>"       +XmlEntities.escape(query.getSearchWord())          +"</searchword>");
    // Unlike the coordinates, the distances are tested with 0.0f <=, so a distance of 0.0f is
    // written and only negative values are left out. They are written through the float's string
    // form, read with asDouble(0.0) and cast back to float; for example, 2.5f is written as 2.5
    // and reads back as 2.5f.
    if (0.0f <= query.getMinDistance())   writer.println ("<distancefrom>"     +        query.getMinDistance()                   +"</distancefrom>");
    if (0.0f <= query.getMaxDistance())   writer.println ("<distanceto>"       +        query.getMaxDistance()                   +"</distanceto>");
    // The start offset is written through its string form and read back with Duration.parse, so
    // both forms must match.
    if (null != query.getStartOffset())      writer.println ("<startoffset>"            +query.getStartOffset()                         +"</startoffset>");
    // The date range uses the same DateTools timestamp format as lastmodified and is parsed with
    // asDate(null), so an absent date leaves the field unchanged.
    if (null != query.getStartDate())        writer.println ("<datefrom>"         +DateTools.formatFileTimestamp(query.getStartDate())    +"</datefrom>");
    if (null != query.getEndDate())          writer.println ("<dateto>"           +DateTools.formatFileTimestamp(query.getEndDate())      +"</dateto>");
    // The favorites filter is written as its one-character TriState symbol. Any is omitted.
    if ((null != query.getFavoritesFilter()) && (query.getFavoritesFilter() != TriState.Any))
                                             writer.println ("<favorites>"        +       query.getFavoritesFilter().getSymbol()      +"</favorites>");

    if (indenting) ((IndentingWriter)writer).outdent();
    writer.println ("</"+queryEventTag+">");
}

@Override
public void readFrom(final XmlIterator parser) throws XmlParseException {
    // The parser must stand at the event query element; a mismatch raises XmlParseException before
    // anything is consumed.
    if (!parser.expect (queryEventTag)) {
        throw new XmlParseException("No '"+queryEventTag+"' found: "+parser.getSourceType());
    }
    // Consumes the opening tag so that the loop begins at the children.
    final XmlTagOpen startElement = (XmlTagOpen) parser.next();

    // The loop runs until the parser is exhausted, handles only XmlAttributeRef nodes and ignores
    // names it does not know.
    while (parser.hasNext()) {
        final XmlNode node = parser.next();
        if (node instanceof XmlAttributeRef) {
            final XmlAttributeRef textElem = (XmlAttributeRef)node;
            final String name = textElem.getSimpleName();
            final String value = textElem.getContent();

            // Each name calls one setter, so a repeated element overwrites the earlier one. The
            // keyword comes from orderby, matching where writeXml put it.
            if      (name.equals("queryid"))           query.setQueryId(value);
            else if (name.equals("queryresultid"))     query.setQueryResultId(value);
            else if (name.equals("userconfigid"))      query.setUserConfigId(value);
            else if (name.equals("sortname"))          query.setSortName(value);
            else if (name.equals("queryname"))         query.setQueryName(XmlEntities.unescape(value));
            else if (name.equals("lastmodified"))      query.setLastModified(textElem.asDate(null));
            else if (name.equals("lastexecuted"))      query.setLastExecuted(textElem.asDate(null));
            else if (name.equals("lastread"))          query.setLastRead(textElem.asDate(null));
            else if (name.equals("systemquery"))       query.setSystemQuery(textElem.asBoolean(false));
            else if (name.equals("variant")) {
                EventQuery.EventSource source = EventQuery.EventSource.fromLabel(value);
                // unknown labels fall back to Undefined
                if (null == source) source = EventQuery.EventSource.Undefined;
                query.setSource(source);
            }
            else if (name.equals("orderby"))           query.setKeyword(value);
            else if (name.equals("locationlatitude"))  query.setLatitude(textElem.asDouble(0.0));
            else if (name.equals("locationlongitude")) query.setLongitude(textElem.asDouble(0.0));
            else if (name.equals("searchword"))        query.setSearchWord(XmlEntities.unescape(value));
            else if (name.equals("distancefrom"))      query.setMinDistance((float)textElem.asDouble(0.0));
            else if (name.equals("distanceto"))        query.setMaxDistance((float)textElem.asDouble(0.0));
            else if (name.equals("startoffset")) {
                // If the offset does not parse, the start offset keeps its previous value and reading goes
                // on with the next node.
                try {
                    query.setStartOffset(Duration.parse(value));
                } catch (ParseException ex) {
                    new XmlParseException ("Bad startoffset '"+value+"' ("+ex+") in <"+queryEventTag+">: "+parser.getSourceType());
                }
            }
            else if (name.equals("datefrom"))          query.setStartDate(textElem.asDate(null));
            else if (name.equals("dateto"))            query.setEndDate(textElem.asDate(null));
            else if (name.equals("favorites"))         if (value.length()==1) {
                                                           // Applied only for a one-character value, which is
                                                           // the single TriState symbol writeXml writes. Other
                                                           // lengths leave the filter unchanged.
                                                           query.setFavoritesFilter(TriState.fromSymbol(value.charAt(0)));
                                                       }
        }
    }
}

/**
 * @return the query
 */
public EventQuery getQuery() {
    return query;
}

}
