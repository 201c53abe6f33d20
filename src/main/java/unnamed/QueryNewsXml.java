/*
 * Serialises a NewsQuery to an XML element named by MessageType.QueryNews and reads such an
 * element back into the same NewsQuery. It carries the identity fields, three timestamps, the
 * system flag and a news source stored under the variant name. writeXml writes only the fields
 * that are set, and readFrom hands each recognised child to one setter. Any field with no element
 * keeps its prior value, so reading into a fresh query and reading into a used one can give
 * different results.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Main-class for XML importing and exporting of NewsQuery objects.
 *
 */
public class QueryNewsXml implements DataHolder, XmlWritable {

/**
 * The tag name comes from MessageType.QueryNews, so writer and reader share it.
 */
public static final String queryNewsTag = MessageType.QueryNews.getName();

/**
 * The wrapped query for both directions, fixed at construction and filled in place by readFrom.
 */
private final NewsQuery query;

public QueryNewsXml(final NewsQuery quer) {
    this.query = quer;
}

@Override
public ImageSource getData() {
    return getQuery();
}

@Override
public void writeXml(final PrintWriter writer) {
    // Indentation is applied only for an IndentingWriter, and the outdent before the closing tag
    // undoes the indent.
    final boolean indenting = (writer instanceof IndentingWriter);

    writer.println ("<"+queryNewsTag+">");
    if (indenting) ((IndentingWriter)writer).indent();

    // The ids and sort name are written and read raw, without XmlEntities.
    if (null != query.getQueryId())          writer.println ("<queryid>"          +       query.getQueryId()                          +"</queryid>");
    if (null != query.getQueryResultId())    writer.println ("<queryresultid>"    +       query.getQueryResultId()                    +"</queryresultid>");
    if (null != query.getUserConfigId())     writer.println ("<userconfigid>"     +       query.getUserConfigId()                     +"</userconfigid>");
    if (null != query.getSortName())         writer.println ("<sortname>"         +       query.getSortName()                         +"</sortname>");
    // The query name is escaped on write and unescaped on read. The two must stay inverse.
    if (null != query.getQueryName())        writer.println ("<queryname>"        +XmlEntities.escape(query.getQueryName())           +"</queryname>");
    // Timestamps are written with DateTools.formatFileTimestamp and parsed with asDate(null), so
    // the two formats must match.
    if (null != query.getLastModified())     writer.println ("<lastmodified>"     +DateTools.formatFileTimestamp(query.getLastModified())  +"</lastmodified>");
    if (null != query.getLastExecuted())     writer.println ("<lastexecuted>"     +DateTools.formatFileTimestamp(query.getLastExecuted())  +"</lastexecuted>");
    if (null != query.getLastRead())         writer.println ("<lastread>"         +DateTools.formatFileTimestamp(query.getLastRead())      +"</lastread>");
    if (query.isSystemQuery())               writer.println ("<systemquery>true</systemquery>");
    // The NewsSource label is stored under variant, and Undefined is not written. readFrom maps
    // the label back with NewsSource.fromLabel and uses Undefined when no source matches.
    if ((null != query.getSource()) && (query.getSource() != NewsQuery.NewsSource.Undefined))
                                             writer.println ("<variant>"           +       query.getSource().getLabel()               +"</variant>");

    if (indenting) ((IndentingWriter)writer).outdent();
    writer.println ("</"+queryNewsTag+">");
}

@Override
public void readFrom(final XmlIterator parser) throws XmlParseException {
    // Checks for the news query element before consuming anything, and raises XmlParseException if
    // it is not there.
    if (!parser.expect (queryNewsTag)) {
        throw new XmlParseException("No '"+queryNewsTag+"' found: "+parser.getSourceType());
    }
    // Consumes the opening tag. After this line, queryNewsTag in this method names this local
    // node.
    final XmlTagOpen queryNewsTag = (XmlTagOpen) parser.next();

    // Every remaining XmlAttributeRef is matched by name. Unknown names and non-text nodes are
    // ignored.
    while (parser.hasNext()) {
        final XmlNode node = parser.next();
        if (node instanceof XmlAttributeRef) {
            final XmlAttributeRef textElem = (XmlAttributeRef)node;
            final String name = textElem.getSimpleName();
            final String value = textElem.getContent();

            // One setter per recognised name. A repeated element overwrites the earlier value, so
            // the last one read wins.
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
                NewsQuery.NewsSource source = NewsQuery.NewsSource.fromLabel(value);
                // unknown labels fall back to Undefined
                if (null == source) source = NewsQuery.NewsSource.Undefined;
                query.setSource(source);
            }
        }
    }
}

/**
 * @return the query
 */
public NewsQuery getQuery() {
    return query;
}

}
