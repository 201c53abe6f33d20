/*
 * Serialises a ChatQuery to an XML element named by MessageType.QueryChat and fills the same
 * ChatQuery back from such an element. writeXml writes a child only for fields that are non-null,
 * non-zero, true, or not at their Undefined or Any value. readFrom maps each child name to one
 * setter, so the two methods must agree on element names and text formats. The wrapped query is
 * fixed at construction, and reading changes it in place rather than building a new one.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Main-class for XML importing and exporting if an ChatQuery object.
 *
 */
public class QueryChatXml implements DataHolder, XmlWritable {

/**
 * The tag name comes from MessageType.QueryChat, so writer and reader share it.
 */
public static final String queryChatTag = MessageType.QueryChat.getName();

/**
 * Both writeXml and readFrom act on this object; readFrom mutates it through setters.
 */
private final ChatQuery query;

public QueryChatXml(final ChatQuery query) {
    this.query = query;
}

@Override
public ImageSource getData() {
    return getQuery();
}

@Override
public void writeXml(final PrintWriter writer) {
    // Indentation is applied only for an IndentingWriter. The indent call is matched by the
    // outdent before the closing tag, so nesting depth is restored for whatever the caller writes
    // next.
    final boolean indenting = (writer instanceof IndentingWriter);

    writer.println ("<"+queryChatTag+">");
    if (indenting) ((IndentingWriter)writer).indent();

    // Ids, sort name and order-by are written raw, without XmlEntities.escape, and read back raw,
    // so any markup characters in them reach the output unchanged.
    if (null != query.getQueryId())          writer.println ("<queryid>"          +       query.getQueryId()                        +"</queryid>");
    if (null != query.getQueryResultId())    writer.println ("<queryresultid>"    +       query.getQueryResultId()                  +"</queryresultid>");
    if (null != query.getUserConfigId())     writer.println ("<userconfigid>"     +       query.getUserConfigId()                   +"</userconfigid>");
    if (null != query.getSortName())         writer.println ("<sortname>"         +       query.getSortName()                       +"</sortname>");
    // The query name and search word are escaped on write and unescaped on read. Both steps must
    // change together.
    if (null != query.getQueryName())        writer.println ("<queryname>"        +XmlEntities.escape(query.getQueryName())         +"</queryname>");
    // Timestamps pass through DateTools.formatFileTimestamp and are parsed on read with
    // asDate(null). The two formats must match, and a missing element leaves the date as it was.
    if (null != query.getLastModified())     writer.println ("<lastmodified>"     +DateTools.formatFileTimestamp(query.getLastModified())   +"</lastmodified>");
    if (null != query.getLastExecuted())     writer.println ("<lastexecuted>"     +DateTools.formatFileTimestamp(query.getLastExecuted())   +"</lastexecuted>");
    if (null != query.getLastRead())         writer.println ("<lastread>"         +DateTools.formatFileTimestamp(query.getLastRead())       +"</lastread>");
    if (query.isSystemQuery())               writer.println ("<systemquery>true</systemquery>");
    // The variant is written by getLabel and read back through ChatQuery.Type.fromLabel. Undefined
    // is not written, so it is also what readFrom substitutes for an unknown label.
    if ((null != query.getVariant()) && (query.getVariant() != ChatQuery.Type.Undefined))
                                             writer.println ("<variant>"          +       query.getVariant().getLabel()             +"</variant>");
    if (null != query.getOrderBy())          writer.println ("<orderby>"          +       query.getOrderBy()                        +"</orderby>");
    // Exact 0.0 counts as "no location": a coordinate of exactly zero produces no element.
    if (0.0 != query.getLocationLatitude())  writer.println ("<locationlatitude>"+       query.getLocationLatitude()               +"</locationlatitude>");
    if (0.0 != query.getLocationLongitude()) writer.println ("<locationlongitude>"+      query.getLocationLongitude()              +"</locationlongitude>");
    if (null != query.getSearchWord())       writer.println ("<searchword>"       +XmlEntities.escape(query.getSearchWord())         +"</searchword>");
    // chatType is an int written in decimal and read with asInt(0); a value of zero is not
    // written.
    if (0 != query.getChatType())            writer.println ("<chattype>"         +       query.getChatType()                       +"</chattype>");
    // The question mode is written through its string form but read with PhraseType.fromLabel.
    // That string form must therefore be a label fromLabel accepts, or the mode will not survive a
    // round trip.
    if ((null != query.getQuestionMode()) && (query.getQuestionMode() != PhraseType.Undefined))
                                             writer.println ("<questionmode>"     +       query.getQuestionMode()                   +"</questionmode>");
    // The favorites setting is written as the one-character symbol from getSymbol. TriState.Any is
    // left out, so reading a query written with Any leaves the target's favorites value unchanged.
    if ((null != query.getFavorites()) && (query.getFavorites() != TriState.Any))
                                             writer.println ("<favorites>"        +       query.getFavorites().getSymbol()          +"</favorites>");

    if (indenting) ((IndentingWriter)writer).outdent();
    writer.println ("</"+queryChatTag+">");
}

@Override
public void readFrom(final XmlIterator parser) throws XmlParseException {
    // The parser must stand at the query element. Nothing is consumed before the check, and a
    // mismatch raises XmlParseException with the parser's source type.
    if (!parser.expect (queryChatTag)) {
        throw new XmlParseException("No '"+queryChatTag+"' found: "+parser.getSourceType());
    }
    // Consumes the opening tag. After this line, queryChatTag inside this method names this local
    // node and not the static string.
    final XmlTagOpen queryChatTag = (XmlTagOpen) parser.next();

    // The loop reads until the parser has no more nodes. Only XmlAttributeRef nodes are examined,
    // and names that match no branch change nothing.
    while (parser.hasNext()) {
        final XmlNode node = parser.next();
        if (node instanceof XmlAttributeRef) {
            final XmlAttributeRef textElem = (XmlAttributeRef)node;
            final String name = textElem.getSimpleName();
            final String value = textElem.getContent();

            // A repeated element overwrites the earlier value, so the last one wins. Elements that
            // are absent leave the matching field as it was before the read.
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
                ChatQuery.Type variant = ChatQuery.Type.fromLabel(value);
                // unknown labels fall back to Undefined
                if (null == variant) variant = ChatQuery.Type.Undefined;
                query.setVariant(variant);
            }
            else if (name.equals("orderby"))           query.setOrderBy(value);
            else if (name.equals("locationlatitude"))  query.setLocationLatitude(textElem.asDouble(0.0));
            else if (name.equals("locationlongitude")) query.setLocationLongitude(textElem.asDouble(0.0));
            else if (name.equals("searchword"))        query.setSearchWord(XmlEntities.unescape(value));
            else if (name.equals("chattype"))          query.setChatType(textElem.asInt(0));
            else if (name.equals("questionmode"))      query.setQuestionMode(PhraseType.fromLabel(value));
            else if (name.equals("favorites"))         if (value.length()==1) {
                                                           // Reached only when the favorites text is exactly
                                                           // one character, matching what writeXml writes. An
                                                           // empty or longer value leaves the favorites setting
                                                           // unchanged.
                                                           query.setFavorites(TriState.fromSymbol(value.charAt(0)));
                                                       }
        }
    }
}

/**
 * @return the query
 */
public ChatQuery getQuery() {
    return query;
}

}
