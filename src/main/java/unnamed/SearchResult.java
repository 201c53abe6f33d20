package unnamed;

/**
 * One item of a query result. getText returns the query result id, not getId, so two results with
 * equal query result ids give the same identifier text.
 */
public class SearchResult extends EntryList implements ImageSource {
    /**
     * Id of the query this result answers (read and written as queryid).
     */
    private String id;
    /**
     * Query result id, read from and written as queryresultid.
     */
    private String queryResultId;
    /**
     * Query result status.
     */
    private ResultStatus status = ResultStatus.Undefined;

    public SearchResult() {}


    /**
     * Get the identifier text.
     * @return query result id
     */
    @Override
    public String getText() {
        // This is null until setQueryResultId is called.
        return queryResultId;
    }


    /**
     * Set query result status.
     * @param status query result status
     */
    public void setStatus(ResultStatus status) {
        // null is stored as given, so getStatus can return null after it.
        this.status = status;
    }

    /**
     * Get the directive type.
     * @return directive type
     */
    @Override
    public MessageType getType() {
        return MessageType.QueryResult;
    }

    /**
     * Set the id of the query this result answers.
     * @param id query id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Set query result id.
     * @param queryResultId query result id
     */
    public void setQueryResultId(String queryResultId) {
        this.queryResultId = queryResultId;
    }

    /**
     * Get the id of the query this result answers.
     * @return query id
     */
    public String getId() {
        return id;
    }

    /**
     * Get the query result id.
     * @return query result id
     */
    public String getQueryResultId() {
        return queryResultId;
    }

    /**
     * Get the query result status.
     * @return query result status
     */
    public ResultStatus getStatus() {
        return status;
    }
}
