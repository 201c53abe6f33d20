/*
 * Writes one Relation as a relation element and reads one back into the Relation it wraps. The
 * static writeRelation also serves each entry of a RelationList. Given a parent list, it omits any
 * type, cause or end id equal to the list's own value; writeXml passes no list, so every set field
 * is written. readFrom accepts the id tags under any from or to prefix and stores them in the same
 * two fields.
 */
package unnamed;

import java.io.PrintWriter;

public class RelationXml implements XmlWritable
{
	private final Relation relation;

	public RelationXml(Relation relation)
	{
		this.relation = relation;
	}

	/**
	 * generate relation message
	 * abbreviate data if parent relation list is provided
	 */
	public static void writeRelation(PrintWriter writer, Relation rel, RelationList relations)
	{
		boolean indented = (writer instanceof IndentingWriter);
		writer.println("<relation>");
		if (indented) {
			((IndentingWriter) writer).indent();
		}

		// type specific tags
		String fromPrefix, toPrefix;
		// The prefixes only choose the id tag names. For UserRelatesEvent the tags are fromuserid
		// and toeventid; any other type not listed, including Undefined, gives fromnodeid and
		// tonodeid.
		if (rel.getType() == RelationType.UserRelatesUser) {
			fromPrefix = "user";
			toPrefix = "user";
		}
		else if (rel.getType() == RelationType.UserRelatesEvent) {
			fromPrefix = "user";
			toPrefix = "event";
		}
		else if (rel.getType() == RelationType.UserRelatesInterest) {
			fromPrefix = "user";
			toPrefix = "interest";
		}
		else // any or nodes
		{ 	fromPrefix = "node";
			toPrefix = "node";
		}

		// relation type
		if (rel.getType() != RelationType.Undefined && (relations == null || rel.getType() != relations.getRelationType())) {
			writer.println("<type>" +rel.getType().getLabel() + "</type>");
		}
		// relation cause
		if (rel.getCause() != RelationCause.Undefined && (relations == null || rel.getCause() != relations.getCause())) {
			writer.println("<cause>" +rel.getCause().getLabel() + "</cause>");
		}
		// ids: from, to,
		if (rel.getFromId() != null && (relations == null || !sameId(rel.getFromId(), relations.getFromId()))) {
			writer.println("<from" + fromPrefix + "id>" + XmlEntities.escape(rel.getFromId()) + "</from" + fromPrefix + "id>");
		}
		if (rel.getToId() != null && (relations == null || !sameId(rel.getToId(), relations.getToId()))) {
			writer.println("<to" + toPrefix + "id>" + XmlEntities.escape(rel.getToId()) + "</to" + toPrefix + "id>");
		}
		// fields: priority value, timestamp
		if (rel.getPriority() != 0) {
			writer.println("<value>" + rel.getPriority() + "</value>");
		}
		if (rel.getTimestamp() != null) {
			// The timestamp is written under the tag created, which readFrom maps back to
			// setTimestamp.
			writer.println("<created>" + DateTools.formatFileTimestamp(rel.getTimestamp()) + "</created>");
		}
		// finalize
		if (indented) {
			((IndentingWriter) writer).outdent();
		}
		writer.println("</relation>");
	} // write relation message

	private static boolean sameId(String id1, String id2)
	{
		return (id1 == null ? id2 == null : id1.equals(id2));
	}

	// -----------------------------------------------------------------------
	// xml writable

	@Override
	public void writeXml(PrintWriter writer)
	{
		writeRelation(writer, relation, null);
	}

	/**
	 * create object depending on its tag and containing fields
	 */
	@Override
	public void readFrom(XmlIterator iterator) throws XmlParseException
	{
		// find relation tag
		if (!iterator.expect("relation")) {
			throw new XmlParseException("ERROR XmlRelation.loadXml: no 'relation' found: "+iterator.getSourceType());
		}
		// assemble item
		XmlTagOpen tag = (XmlTagOpen) iterator.next();
		while (iterator.hasNext())
		{
			XmlNode node = iterator.next();
			// normal data
			if (node instanceof XmlAttributeRef)
			{
				XmlAttributeRef attr = (XmlAttributeRef) node;
				String attrName = attr.getName();
				String attrValue = attr.getValue();
				if (attrName.equals("type"))
				{
					RelationType relType = RelationType.fromLabel(attrValue);
					relation.setType((relType != null ? relType : RelationType.Undefined));
					continue;
				}
				if (attrName.equals("cause"))
				{
					RelationCause cause = RelationCause.fromLabel(attrValue);
					relation.setCause((cause != null ? cause : RelationCause.Undefined));
					continue;
				}
				// The middle of the name is ignored, so the id is stored whichever prefix the
				// writer chose. An id name starting with neither from nor to falls through and is
				// dropped.
				if (attrName.endsWith("id"))
				{
					if (attrName.startsWith("from"))
					{ // fromuserid, fromnodeid, fromeventid, frominterestid
						relation.setFromId(attrValue);
						continue;
					}
					if (attrName.startsWith("to"))
					{ // touserid, tonodeid, toeventid, tointerestid
						relation.setToId(attrValue);
						continue;
					}
				}
				if (attrName.equals("value"))
				{
					// A value that does not parse becomes -1, while writeRelation treats only 0 as
					// unset; so -1 would be written back out.
					relation.setPriority(attr.asInt(-1));
					continue;
				}
				if (attrName.equals("created"))
				{
					relation.setTimestamp(attr.asDate(null));
					continue;
				}
			} // attribute data found
		}
	}
}
