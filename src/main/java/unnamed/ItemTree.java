package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree over InterestItems built from a flat list: an item's parentId is the id of its parent, and
 * items without a known parent are the top items. Children keep the order they were added in.
 */
public class ItemTree {

	/**
	 * Leaf has no children; Open has its children shown, Close has them hidden.
	 */
	public enum NodePosition {
		Open, Close, Leaf
	}

	private final Map<String, InterestItem> items = new LinkedHashMap<String, InterestItem>();

	public synchronized void addItems(List<InterestItem> list) {
		if (list == null) return;
		for (InterestItem item : list) {
			if (item != null && item.getIdentifier() != null) items.put(item.getIdentifier(), item);
		}
	}

	public synchronized InterestItem findItem(String id) {
		return id == null ? null : items.get(id);
	}

	private InterestItem parentOf(InterestItem item) {
		return item.getParentId() == null || item.getParentId().equals(item.getIdentifier()) ? null : items.get(item.getParentId());
	}

	private List<InterestItem> childrenOf(InterestItem parent) {
		List<InterestItem> result = new ArrayList<InterestItem>();
		for (InterestItem item : items.values()) {
			if (parentOf(item) == parent) result.add(item);
		}
		return result;
	}

	public synchronized List<InterestItem> getTopItems() {
		return childrenOf(null);
	}

	/**
	 * The items from the top item down to the given one, both included.
	 */
	public synchronized List<InterestItem> getPath(InterestItem item) {
		List<InterestItem> path = new ArrayList<InterestItem>();
		for (InterestItem i = item; i != null && !path.contains(i); i = parentOf(i)) {
			path.add(0, i);
		}
		return path;
	}

	public synchronized int getDepth(InterestItem item) {
		return item == null ? 0 : getPath(item).size() - 1;
	}

	/**
	 * The rows shown with every item of the path opened.
	 */
	public synchronized List<InterestItem> getMatchingItems(List<InterestItem> path) {
		List<InterestItem> rows = new ArrayList<InterestItem>();
		addRows(null, path, rows);
		return rows;
	}

	/**
	 * The rows shown with the path opened up to, but not including, its last item.
	 */
	public synchronized List<InterestItem> getChangedItems(List<InterestItem> path) {
		List<InterestItem> open = new ArrayList<InterestItem>(path);
		if (!open.isEmpty()) open.remove(open.size() - 1);
		return getMatchingItems(open);
	}

	private void addRows(InterestItem parent, List<InterestItem> open, List<InterestItem> rows) {
		for (InterestItem child : childrenOf(parent)) {
			rows.add(child);
			if (open.contains(child)) addRows(child, open, rows);
		}
	}

	public synchronized NodePosition getNodeState(InterestItem item, List<InterestItem> visible) {
		List<InterestItem> children = childrenOf(item);
		if (children.isEmpty()) return NodePosition.Leaf;
		return visible != null && visible.contains(children.get(0)) ? NodePosition.Open : NodePosition.Close;
	}
}
