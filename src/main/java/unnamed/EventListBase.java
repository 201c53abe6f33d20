package unnamed;

import com.renrolio.android.Lookoo.LookooApplication;

import java.util.Date;
import java.util.Iterator;

/**
 * Adapter for events query results lists.
 */
public abstract class EventListBase extends EntryListAdapter {

    public EventListBase(LookooApplication app) {
        super(app);
    }

    @Override
    protected abstract void bindUser(UserConfig msg, UserViewHolder.ClickTarget place, String clickValue);
    @Override
    protected abstract void bindChat(ChatRecord msg, ChatViewHolder.ClickPlace place, String clickValue);
    @Override
    protected abstract void bindEvent(EventItem ev);

    /**
     * Null clears the list. The header is set from the query only when there is a result.
     */
    private void publishEvents(SearchResult res) {
        if (res == null) {
            setEntries(null);
        }
        else {
            setEntries(res);
            setHeader(query);
        }
    }

    /**
     * Only a leading run is removed: the loop stops at the first loaded, non-long event that does
     * not start before currTime. Long events and unloaded nodes are passed over without stopping.
     */
    private void removeEarlierEvents(Date currTime, SearchResult res) {
        // remove events starting before the display date
        EventItem ev;
        Iterator<ItemRef> ri = res.iterator();
        while (ri.hasNext()) {
            ItemRef ir = ri.next();
            String nid = ir.getName();
            ev = (EventItem) application.getNode(nid, ir.getType());
            if (ev != null) {
                if (ev.isLongEvent())
                    continue;
                if (ev.getStartDate() != null && ev.getStartDate().before(currTime)) {
                    application.getLogger().log("Skip event starting before display date: " + ev.getStartDate() + " " + ev.getEndDate());
                    ri.remove();
                    continue;
                }
                // break loop if first event is within time window
                break;
            }
        }
    }

    /**
     * An end equal to currTime counts as ended. The scan stops at the first loaded, non-long event
     * that has not ended, including one with no end date.
     */
    private void removeEndedEvents(Date currTime, SearchResult res) {
        // remove events that have ended by the current time
        EventItem ev;
        Iterator<ItemRef> ri = res.iterator();
        while (ri.hasNext()) {
            ItemRef ir = ri.next();
            String nid = ir.getName();
            ev = (EventItem) application.getNode(nid, ir.getType());
            if (ev != null) {
                if (ev.isLongEvent())
                    continue;
                if (ev.getEndDate() != null && !ev.getEndDate().after(currTime)) {
                    application.getLogger().log("Skip event ending before current date/time: " + ev.getStartDate() + " " + ev.getEndDate());
                    ri.remove();
                    continue;
                }
                // break if event not yet ended is found
                break;
            }
        }
    }

    /**
     * Returns null when there is no query, no result name, or the result node is not loaded.
     */
    private SearchResult loadEvents() {
        if (query != null && query.getResultName() != null) {
            SearchResult res = (SearchResult) application.getNode(query.getResultName(), MessageType.QueryResult);
            if (res == null)
                return null;
            if (query instanceof EventQuery) {
                EventQuery eq = (EventQuery) query;
                if (eq.getStartDate() != null) {
                    Date curr = new Date(System.currentTimeMillis());
                    Date from = new Date(eq.getStartDate().getTime());
                    // The return value is unused, so these calls matter only for their effect on
                    // the passed Dates, which are then compared by day.
                    DateTools.truncateDate(curr);
                    DateTools.truncateDate(from);
                    // Filtering a copy leaves the stored result node unchanged.
                    SearchResult copy = new SearchResult();
                    copy.setId(res.getId());
                    copy.setQueryResultId(res.getQueryResultId());
                    copy.setStatus(res.getStatus());
                    for (ItemRef ir : res)
                        copy.add(ir);
                    if (curr.equals(from)) {
                        // we display events of the current date
                        curr = new Date(System.currentTimeMillis());
                        removeEndedEvents(curr, copy);
                    }
                    else {
                        // we display events of some date different from the current one
                        removeEarlierEvents(from, copy);
                    }
                    return copy;
                }
                else {
                    // there was no event start date set in the query spec.
                    return res;
                }
            }
            return res;
        }
        else {
            return null;
        }
    }

    // Events query data
    private QueryBase query = null;

    public void setQuery(QueryBase q) {
        query = q;
        // The result is published immediately, even when loadEvents returns null.
        publishEvents(loadEvents());
    }

    @Override
    public boolean refreshEntry(String name, MessageType type, NodeFiler.NodeLocation location) {
        // our query itself changed
        if (query != null && query.getName() != null && query.getName().equals(name)) {
            // Remember old result handle, if any
            String oldResultName = (query == null) ? null : query.getResultName();
            // Reload query node
            query = (QueryBase) application.getNode(query.getName(), query.getType());
            if (query == null) {
                // Query object is gone away
                publishEvents((SearchResult) null);
                return false;
            }
            else if (query.getResultName() != null && (oldResultName == null || !oldResultName.equals(query.getResultName()))) {
                // Query now points to another result node
                publishEvents(loadEvents());
                return true;
            }
            return false;
        }
        else if (query != null && query.getResultName() != null && query.getResultName().equals(name)) {
            // Our results data content changed
            publishEvents(loadEvents());
            // Returning true signals that the entries were republished.
            return true;
        }
        else {
            // Check for events to be refreshed
            return super.refreshEntry(name, type, location);
        }
    }

}
