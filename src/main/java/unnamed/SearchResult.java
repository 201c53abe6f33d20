package unnamed;

/**
 * One item of a query result. getText returns the title, not the id, so two results with equal
 * titles give the same identifier text.
 */
public class SearchResult extends EntryList implements ImageSource {
    /**
     * Query result item identifier.
     */
    private String id;
    /**
     * Query result item name/title.
     */
    private String title;
    /**
     * Query result status.
     */
    private ResultStatus status = ResultStatus.Undefined;

    public SearchResult() {}


    /**
     * Get the identifier text.
     * @return query result item name
     */
    @Override
    public String getText() {
        // This is null until setTitle is called.
        return title;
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
     * Set query result item identifier.
     * @param id query result item identifier
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Set query result item name.
     * @param title query result item name
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the query result item identifier.
     * @return query result item identifier
     */
    public String getId() {
        return id;
    }

    /**
     * Get the query result item name.
     * @return query result item name
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the query result status.
     * @return query result status
     */
    public ResultStatus getStatus() {
        return status;
    }
}
