/*
 * Serializes a PhraseQuery as an element named by MessageType.QueryPhrase and fills one back from
 * an XmlIterator. writeXml emits one child tag per set field, skipping nulls, zero coordinates and
 * Undefined or Any enum values. readFrom maps the same tag names back to setters. Both directions
 * touch only the PhraseQuery given to the constructor, so readFrom fills that object in place
 * instead of creating a new one.
 */
package unnamed;

import java.io.PrintWriter;

public class QueryXml implements DataHolder, XmlWritable
{
	public static final String queryTag = MessageType.QueryPhrase.getName();
	private final PhraseQuery query;

	public QueryXml(PhraseQuery query)
	{
		this.query = query;
	}

	// -----------------------------------------------------------------------
	// data holder

	@Override
	public Payload getData()
	{
		return getQuery();
	}

	// -----------------------------------------------------------------------
	// xml writable

	/**
	 * create xml text for this query
	 */
	@Override
	public void writeXml(PrintWriter writer)
	{
		// Indentation is applied only when the writer is an IndentingWriter. The indent here must
		// be matched by the outdent before the closing tag, or later output stays shifted.
		boolean indented = (writer instanceof IndentingWriter);
		writer.println("<" + queryTag + ">");
		if (indented) {
			((IndentingWriter) writer).indent();
		}
		// scalar fields
		if (query.getQueryId() != null) {
			writer.println("<queryid>" + XmlEntities.escape(query.getQueryId()) + "</queryid>");
		}
		if (query.getQueryResultId() != null) {
			writer.println("<queryresultid>" + XmlEntities.escape(query.getQueryResultId()) + "</queryresultid>");
		}
		if (query.getUserConfigId() != null) {
			writer.println("<userconfigid>" + XmlEntities.escape(query.getUserConfigId()) + "</userconfigid>");
		}
		if (query.getSortName() != null) {
			writer.println("<sortname>" + XmlEntities.escape(query.getSortName()) + "</sortname>");
		}
		if (query.getQueryName() != null) {
			writer.println("<queryname>" + XmlEntities.escape(query.getQueryName()) + "</queryname>");
		}
		if (query.getLastModified() != null) {
			// All three dates use formatFileTimestamp on the way out; readFrom parses them back
			// with asDate.
			writer.println("<lastmodified>" + DateTools.formatFileTimestamp(query.getLastModified()) + "</lastmodified>");
		}
		if (query.getLastExecuted() != null) {
			writer.println("<lastexecuted>" + DateTools.formatFileTimestamp(query.getLastExecuted()) + "</lastexecuted>");
		}
		if (query.getLastRead() != null) {
			writer.println("<lastread>" + DateTools.formatFileTimestamp(query.getLastRead()) + "</lastread>");
		}
		// Only true is written. An absent tag reads back as false, because asBoolean is given
		// false as its fallback.
		if (query.isSystemQuery())
		{
			writer.println("<systemquery>true</systemquery>");
		}
		if (query.getSource() != null && query.getSource() != PhraseQuery.PhraseSource.Undefined) {
			writer.println("<variant>" + query.getSource().getLabel() + "</variant>");
		}
		if (query.getOrderBy() != null) {
			writer.println("<orderby>" + XmlEntities.escape(query.getOrderBy()) + "</orderby>");
		}

		// location
		if (query.getLatitude() != 0) {
			writer.println("<locationlatitude>" + query.getLatitude() + "</locationlatitude>");
		}
		if (query.getLongitude() != 0) {
			writer.println("<locationlongitude>" + query.getLongitude() + "</locationlongitude>");
		}

		// base query
		if (query.getPhrase() != null) {
			writer.println("<searchphrase>" + XmlEntities.escape(query.getPhrase()) + "</searchphrase>");
		}
		if (query.getPhraseType() != null && query.getPhraseType() != PhraseType.Undefined) {
			writer.println("<questionmode>" + query.getPhraseType() + "</questionmode>");
		}
		if (query.getFavoritesFilter() != null && query.getFavoritesFilter() != TriState.Any) {
			// Favorites go out as a single symbol character, which matches the reader's check that
			// the value has length 1.
			writer.println("<favorites>" + query.getFavoritesFilter().getSymbol() + "</favorites>");
		}

		// finalize
		if (indented) {
			((IndentingWriter) writer).outdent();
		}
		writer.println("</" +queryTag + ">");
	}
	// write xml

	/**
	 * assemble object, including its containing fields
	 */
	@Override
	public void readFrom(XmlIterator iterator) throws XmlParseException
	{
		// find query tag
		if (!iterator.expect(queryTag)) {
			throw new XmlParseException("No '" + queryTag + "' found: " +iterator.getSourceType());
		}
		// assemble item
		XmlTagOpen tag = (XmlTagOpen) iterator.next();
		// Runs until the iterator is exhausted. Attributes with unknown names and nodes that are
		// not attributes are skipped without error.
		while (iterator.hasNext())
		{
			XmlNode node = iterator.next();
			// read attribute values
			if (node instanceof XmlAttributeRef)
			{
				XmlAttributeRef attr = (XmlAttributeRef) node;
				String attrName = attr.getName();
				String attrValue = attr.getValue();
				if (attrName.equals("queryid"))
				{
					query.setQueryId(attrValue);
					continue;
				}
				if (attrName.equals("queryresultid"))
				{
					query.setQueryResultId(attrValue);
					continue;
				}
				if (attrName.equals("userconfigid"))
				{
					query.setUserConfigId(attrValue);
					continue;
				}
				if (attrName.equals("sortname"))
				{
					query.setSortName(attrValue);
					continue;
				}
				if (attrName.equals("queryname"))
				{
					// Only queryname and searchphrase are unescaped here; the other string values
					// are stored exactly as the iterator returns them.
					query.setQueryName(XmlEntities.unescape(attrValue));
					continue;
				}
				if (attrName.equals("lastmodified"))
				{
					// null is the fallback given to asDate for all three timestamps.
					query.setLastModified(attr.asDate(null));
					continue;
				}
				if (attrName.equals("lastexecuted"))
				{
					query.setLastExecuted(attr.asDate(null));
					continue;
				}
				if (attrName.equals("lastread"))
				{
					query.setLastRead(attr.asDate(null));
					continue;
				}
				if (attrName.equals("systemquery"))
				{
					query.setSystemQuery(attr.asBoolean(false));
					continue;
				}
				if (attrName.equals("variant"))
				{
					// An unrecognized label becomes Undefined, and writeXml then leaves that tag
					// out.
					PhraseQuery.PhraseSource variant = PhraseQuery.PhraseSource.fromLabel(attrValue);
					query.setSource(variant == null ? PhraseQuery.PhraseSource.Undefined : variant);
					continue;
				}
				if (attrName.equals("orderby"))
				{
					query.setOrderBy(attrValue);
					continue;
				}
				// location
				if (attrName.equals("locationlatitude"))
				{
					// The fallback of 0 matches the value that writeXml treats as unset.
					query.setLatitude(attr.asDouble(0));
					continue;
				}
				if (attrName.equals("locationlongitude"))
				{
					query.setLongitude(attr.asDouble(0));
					continue;
				}
				// base query
				if (attrName.equals("searchphrase"))
				{
					query.setPhrase(XmlEntities.unescape(attrValue));
					continue;
				}
				if (attrName.equals("questionmode"))
				{
					query.setPhraseType(PhraseType.fromLabel(attrValue));
					continue;
				}
				// A favorites value that is not exactly one character matches no branch and is
				// ignored.
				if (attrName.equals("favorites") && attrValue.length() == 1)
				{
					query.setFavoritesFilter(TriState.fromSymbol(attrValue.charAt(0)));
					continue;
				}
			}
		}
	}
	// read xml

	public PhraseQuery getQuery()
	{
		return query;
	}

}
