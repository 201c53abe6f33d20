/*
 * Binds a SearchResult to XML under the tag named by MessageType.QueryResult. The inherited
 * PartXml handling covers the common fields, and the readExtra and writeExtra hooks add three
 * more: query id, query result id and status. readExtra claims only those three attribute names
 * and returns false for every other one. writeExtra emits the same three as child tags and skips
 * any that are absent.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Adds query id, query result id and status to the fields handled by PartXml, under the tag named by
 * MessageType.QueryResult.
 */
public class QueryResultXml extends PartXml implements DataHolder
{
	/**
	 * The tag name comes from the message type, so reading and writing use the same element name.
	 */
	public static final String resultTag = MessageType.QueryResult.getName();

	// -----------------------------------------------------------------------
	// data holder

	private final SearchResult queryResult;

	public QueryResultXml(SearchResult queryResult)
	{
		// The same SearchResult goes to the base and is kept here. The setters in readExtra
		// therefore fill the very object the base works on.
		super(resultTag, queryResult);
		this.queryResult = queryResult;
	}

	@Override
	public Payload getData()
	{
		return getQueryResult();
	}

	// -----------------------------------------------------------------------
	// read from message

	@Override
	protected boolean readExtra(XmlAttributeRef attr)
	{
		String name = attr.getName();
		String value = attr.getValue();

		// extra attributes for query result
		if (name.equals("queryid"))
		{
			queryResult.setId(value);
			return true;
		}
		if (name.equals("queryresultid"))
		{
			queryResult.setQueryResultId(value);
			return true;
		}
		if (name.equals("querystate"))
		{
			// A value that does not parse falls back to the Undefined code. If fromCode then
			// yields null, Undefined is stored, so the status is never left null by this branch.
			ResultStatus status = ResultStatus.fromCode(attr.asInt(ResultStatus.Undefined.getCode()));
			queryResult.setStatus(status != null ? status : ResultStatus.Undefined);
			return true;
		}
		return false;
	}

	public SearchResult getQueryResult()
	{
		return queryResult;
	}

	// -----------------------------------------------------------------------
	// write to message

	@Override
	protected void writeExtra(PrintWriter writer)
	{
		if (queryResult.getId() != null)
		{
			writer.println("<queryid>" + XmlEntities.escape(queryResult.getId()) + "</queryid>");
		}
		if (queryResult.getQueryResultId() != null)
		{
			writer.println("<queryresultid>" + XmlEntities.escape(queryResult.getQueryResultId()) + "</queryresultid>");
		}
		// Neither null nor Undefined produces a tag, so reading this output back never calls
		// setStatus.
		if (queryResult.getStatus() != null && queryResult.getStatus() != ResultStatus.Undefined)
		{
			writer.println("<querystate>" + queryResult.getStatus().getCode() + "</querystate>");
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof QueryResultXml)
		{
			QueryResultXml o = (QueryResultXml)obj;
			// Equality depends only on the wrapped results, compared null-aware; the base fields
			// play no part.
			return queryResult == null ? o.queryResult == null : queryResult.equals(o.queryResult);
		}
		return false;
	}

} // query result xml
