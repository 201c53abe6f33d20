/*
 * Writes a CouponQuery as an XML element named by MessageType.QueryCoupon and reads such an
 * element back into the same CouponQuery. It covers the query identity fields, three timestamps,
 * the system flag, a variant and a location. A child is written only when its field holds a
 * non-default value, and readFrom applies each recognised child through one setter. Fields with no
 * element keep their previous values, and the two methods must agree on element names and text
 * formats.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Main-class for XML importing and exporting if an CouponQuery object.
 *
 */
public class QueryCouponXml implements DataHolder, XmlWritable {

/**
 * The tag name comes from MessageType.QueryCoupon, so writer and reader share it.
 */
public static final String queryCouponTag = MessageType.QueryCoupon.getName();

/**
 * The query object for both directions, set once in the constructor; readFrom changes its contents
 * but not the reference.
 */
private final CouponQuery query;

public QueryCouponXml(final CouponQuery query) {
    this.query = query;
}

@Override
public ImageSource getData() {
    return getQuery();
}

@Override
public void writeXml(final PrintWriter writer) {
    // Only an IndentingWriter is indented. indent and outdent are paired so the closing tag
    // matches the opening tag's depth.
    final boolean indenting = (writer instanceof IndentingWriter);

    writer.println ("<"+queryCouponTag+">");
    if (indenting) ((IndentingWriter)writer).indent();

    // The ids and sort name are written raw and read back raw, with no XmlEntities step.
    if (null != query.getQueryId())          writer.println ("<queryid>"          +       query.getQueryId()                          +"</queryid>");
    if (null != query.getQueryResultId())    writer.println ("<queryresultid>"    +       query.getQueryResultId()                    +"</queryresultid>");
    if (null != query.getUserConfigId())     writer.println ("<userconfigid>"     +       query.getUserConfigId()                     +"</userconfigid>");
    if (null != query.getSortName())         writer.println ("<sortname>"         +       query.getSortName()                         +"</sortname>");
    // The query name is escaped on write and unescaped on read. The two must stay inverse.
    if (null != query.getQueryName())        writer.println ("<queryname>"        +XmlEntities.escape(query.getQueryName())           +"</queryname>");
    // The three timestamps use DateTools.formatFileTimestamp on write and asDate(null) on read, so
    // both must agree on the format.
    if (null != query.getLastModified())     writer.println ("<lastmodified>"     +DateTools.formatFileTimestamp(query.getLastModified())  +"</lastmodified>");
    if (null != query.getLastExecuted())     writer.println ("<lastexecuted>"     +DateTools.formatFileTimestamp(query.getLastExecuted())  +"</lastexecuted>");
    if (null != query.getLastRead())         writer.println ("<lastread>"         +DateTools.formatFileTimestamp(query.getLastRead())      +"</lastread>");
    if (query.isSystemQuery())               writer.println ("<systemquery>true</systemquery>");
    // The variant is written by its label and read through CouponQuery.Type.fromLabel. Undefined
    // is skipped on write.
    if ((null != query.getVariant()) && (query.getVariant() != CouponQuery.Type.Undefined))
                                             writer.println ("<variant>"          +       query.getVariant().getLabel()               +"</variant>");
    // A coordinate of exactly 0.0 is treated as unset and produces no element, so the reader keeps
    // its earlier value.
    if (0.0 != query.getLocationLatitude())  writer.println ("<locationlatitude>"+       query.getLocationLatitude()                 +"</locationlatitude>");
    if (0.0 != query.getLocationLongitude()) writer.println ("<locationlongitude>"+      query.getLocationLongitude()                +"</locationlongitude>");

    if (indenting) ((IndentingWriter)writer).outdent();
    writer.println ("</"+queryCouponTag+">");
}

@Override
public void readFrom(final XmlIterator parser) throws XmlParseException {
    // expect is checked before the opening tag is consumed. A missing coupon query element raises
    // XmlParseException with the parser's source type.
    if (!parser.expect (queryCouponTag)) {
        throw new XmlParseException("No '"+queryCouponTag+"' found: "+parser.getSourceType());
    }
    // Consumes the opening tag. From here on, queryCouponTag in this method refers to this local
    // node.
    final XmlTagOpen queryCouponTag = (XmlTagOpen) parser.next();

    // Only XmlAttributeRef nodes are handled. Other node kinds and unknown names are skipped.
    while (parser.hasNext()) {
        final XmlNode node = parser.next();
        if (node instanceof XmlAttributeRef) {
            final XmlAttributeRef textElem = (XmlAttributeRef)node;
            final String name = textElem.getSimpleName();
            final String value = textElem.getContent();

            // Each name maps to one setter. A repeated element overwrites the earlier one, so the
            // last occurrence wins.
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
                CouponQuery.Type variant = CouponQuery.Type.fromLabel(value);
                // unknown labels fall back to Undefined
                if (null == variant) variant = CouponQuery.Type.Undefined;
                query.setVariant(variant);
            }
            else if (name.equals("locationlatitude"))  query.setLocationLatitude(textElem.asDouble(0.0));
            else if (name.equals("locationlongitude")) query.setLocationLongitude(textElem.asDouble(0.0));
        }
    }
}

/**
 * @return the query
 */
public CouponQuery getQuery() {
    return query;
}

}
