/*
 * Keeps an ordered list of ItemRef entries together with sort, filter and group settings, a start
 * index and a count. add, addAll, addFromData, find, size and the startIndex and count getters
 * lock on the list object; get, iterator and the setters do not.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class EntryList implements Iterable<ItemRef> {
	private SortType sortType;
	private String sortField;
	private String filterField;
	private String groupField;
	private int startIndex;
	private int count;
	protected final ArrayList<ItemRef> items;
	
	public EntryList() {
		sortType = SortType.Undefined;
		sortField = null;
		filterField = null;
		groupField = null;
		// startIndex and count stay -1 until setStartIndex or setCount is called.
		startIndex = -1;
		count = -1;
		items = new ArrayList<ItemRef>();
	}
	
	public EntryList(int capacity) {
		sortType = SortType.Undefined;
		sortField = null;
		filterField = null;
		groupField = null;
		startIndex = -1;
		count = -1;
		items = new ArrayList<ItemRef>(capacity);
	}
	
	public void setStartIndex(int index) {
		startIndex = index;
	}
	
	public synchronized void add(ItemRef item) {
		items.add(item);
	}
	
	public synchronized void addAll(EntryList other) {
		// A null argument is rejected before anything is added, so this list is left unchanged.
		if (other == null || other.items == null) throw new NullPointerException();
		items.addAll(other.items);
	}
	
	public void setSortType(SortType type) {
		sortType = type;
	}
	
	public synchronized void addFromData(Payload data) {
		// Each call appends a new ItemRef built from the payload's text and type, even if an equal
		// entry already exists.
		items.add(new ItemRef(data.getText(), data.getType()));
	}
	
	public void setSortField(String name) {
		sortField = name;
	}
	
	public void setCount(int limit) {
		count = limit;
	}
	
	public void setFilterField(String name) {
		filterField = name;
	}
	
	public ItemRef get(int index) {
		return items.get(index);
	}
	
	public SortType getSortType() {
		return sortType;
	}
	
	public void setGroupField(String name) {
		groupField = name;
	}
	
	/**
	 * The name must not be null. Returns the first item whose name is equal, or null if none is.
	 */
	public synchronized ItemRef find(String name) {
		ItemRef item = null;
		for (ItemRef ref : items) {
			// Because equals is called on name, entries whose own name is null are passed over
			// without error.
			if (name.equals(ref.getName())) {
				item = ref;
				break;
			}
		}
		return item;
	}
	
	public String getSortField() {
		return sortField;
	}
	
	public String getFilterField() {
		return filterField;
	}
	
	public String getGroupField() {
		return groupField;
	}
	
	public synchronized int getStartIndex() {
		return startIndex;
	}
	
	public synchronized int getCount() {
		return count;
	}
	
	public synchronized int size() {
		return items.size();
	}

	@Override
	public Iterator<ItemRef> iterator() {
		// Returns the backing list's own iterator, so removing through it changes this list.
		return items.iterator();
	}
}
