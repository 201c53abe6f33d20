/*
 * Serializes a RelationList as an element named by MessageType.Relations. List-level id, type,
 * cause and end ids come first. Then one relation element per entry is written through
 * RelationXml.writeRelation with the list as parent, so values the entry shares with the list are
 * left out. readFrom reverses this: it parses each nested relation with its own RelationXml over a
 * copied iterator and fills any value the entry left unset from the list before adding it. List
 * values can only serve as defaults once they have been read, so the list tags must come before
 * the relation elements, which is the order writeXml uses.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Iterator;

public class RelationsXml implements DataHolder, Iterable<Relation>, XmlWritable
{

	public static final String relationsTag = MessageType.Relations.getName();

	// -----------------------------------------------------------------------
	// data holder

	private RelationList relations;

	public RelationsXml(RelationList relations)
	{
		this.relations = relations;
	}

	@Override
	public Payload getData()
	{
		return getRelations();
	}

	// -----------------------------------------------------------------------
	// xml writable

	/**
	 * create xml text for this relation
	 */
	@Override
	public void writeXml(PrintWriter writer)
	{
		boolean indented = (writer instanceof IndentingWriter);
		writer.println("<" + relationsTag + ">");
		if (indented) {
			((IndentingWriter) writer).indent();
		}
		// get id tag names depending on message type
		String fromPrefix, toPrefix;
		// Prefix choice mirrors RelationXml.writeRelation but is based on the list's type. For
		// example, UserRelatesInterest yields fromuserid and tointerestid.
		if (relations.getRelationType() == RelationType.UserRelatesUser) {
			fromPrefix = "user";
			toPrefix = "user";
		}
		else if (relations.getRelationType() == RelationType.UserRelatesEvent) {
			fromPrefix = "user";
			toPrefix = "event";
		}
		else if (relations.getRelationType() == RelationType.UserRelatesInterest)
		{
			fromPrefix = "user";
			toPrefix = "interest";
		}
		else // any or nodes
		{ 	fromPrefix = "node";
			toPrefix = "node";
		}
		// generate tags
		if (relations.getId() != null) {
			writer.println("<relationsid>" + XmlEntities.escape(relations.getId()) + "</relationsid>");
		}
		// relation type
		if ( relations.getRelationType() != RelationType.Undefined ) {
			writer.println("<type>" + relations.getRelationType().getLabel() + "</type>");
		}
		// relation cause
		if ( relations.getCause() != RelationCause.Undefined ) {
			writer.println("<cause>" + relations.getCause().getLabel() + "</cause>");
		}
		if (relations.getFromId() != null) {
			writer.println("<from" + fromPrefix + "id>" + XmlEntities.escape(relations.getFromId()) + "</from" + fromPrefix + "id>");
		}
		if (relations.getToId() != null) {
			writer.println("<to" + toPrefix + "id>" + XmlEntities.escape(relations.getToId()) + "</to" + toPrefix + "id>");
		}

		// embed optional relation lists
		for (Relation rel : relations)
		{
			// Passing the list as parent makes each entry omit fields equal to the list's, which
			// keeps repeated ids and types out of the output.
			RelationXml.writeRelation( writer, rel, relations );
		}
		// finalize
		if (indented) {
			((IndentingWriter) writer).outdent();
		}
		writer.println("</" +relationsTag + ">");
	}
	// write xml

	/**
	 * assemble object, including its containing fields
	 */
	@Override
	public void readFrom(XmlIterator iterator) throws XmlParseException
	{
		// find relations tag
		if (!iterator.expect(relationsTag)) {
			throw new XmlParseException("No '" + relationsTag + "' found: " +iterator.getSourceType());
		}
		// assemble item
		XmlTagOpen tag = (XmlTagOpen) iterator.next();
		while (iterator.hasNext())
		{
			XmlNode node = iterator.next();
			// read everything from relation item
			if (node instanceof XmlTagOpen)
			{
				XmlTagOpen sub = (XmlTagOpen) node;
				if ("relation".equals(sub.getName()))
				{
					Relation relation = new Relation();
					RelationXml xml = new RelationXml(relation);
					// The entry is parsed from a copy of the iterator, not from the shared one.
					xml.readFrom(iterator.copy());
					// An entry without its own value inherits the list's. For example, a list of
					// type UserRelatesEvent with fromuserid u1 gives a bare relation that tag's
					// type and from id.
					if (relation.getType() == RelationType.Undefined)
					{
						relation.setType( relations.getRelationType() );
					}
					if (relation.getCause() == RelationCause.Undefined)
					{
						relation.setCause( relations.getCause() );
					}
					if (relation.getFromId() == null)
					{
						relation.setFromId( relations.getFromId() );
					}
					if (relation.getToId() == null)
					{
						relation.setToId( relations.getToId() );
					}
					// The entry is added only after the defaults are filled, so stored relations
					// are complete on their own.
					relations.add(relation);
					continue;
				}
			}

			if (node instanceof XmlAttributeRef)
			{
				XmlAttributeRef attr = (XmlAttributeRef) node;
				String attrName = attr.getName();
				String attrValue = attr.getValue();
				if (attrName.equals("relationsid"))
				{
					relations.setId(attrValue);
					continue;
				}
				if (attrName.equals("type"))
				{
					RelationType relType = RelationType.fromLabel(attrValue);
					relations.setType((relType != null ? relType : RelationType.Undefined));
					continue;
				}
				if (attrName.equals("cause"))
				{
					RelationCause cause = RelationCause.fromLabel(attrValue);
					relations.setCause((cause != null ? cause : RelationCause.Undefined));
					continue;
				}
				// As in RelationXml, any from…id or to…id name sets the list's end id, whatever
				// its middle part.
				if (attrName.endsWith("id"))
				{
					if (attrName.startsWith("from"))
					{
						relations.setFromId(attrValue);
						continue;
					}
					if (attrName.startsWith("to"))
					{
						relations.setToId(attrValue);
						continue;
					}
				}
			} // attribute data found
		}
	}

	public RelationList getRelations()
	{
		return relations;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof RelationsXml)
		{
			RelationsXml o = (RelationsXml) obj;
			// Equality depends only on the wrapped lists, compared null-aware.
			return (relations == null ? o.relations == null : relations.equals(o.relations));
		}
		return false;
	}

	@Override
	public Iterator<Relation> iterator()
	{
		// Delegates to the list, so iterating a holder built with a null list throws a
		// NullPointerException.
		return relations.iterator();
	}
}
