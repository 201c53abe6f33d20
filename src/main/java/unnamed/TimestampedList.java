/*
 * Wraps an ArrayList and records the time of each change in lastModified, taking the time from
 * Clock.now(). Reads delegate straight to the backing list. Each mutating method stamps the time
 * either always, or only when the backing list reports a change.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Simple {@link java.util.ArrayList} wrapper that updates a modified
 * timestamp on changes.
 */
public class TimestampedList<T> implements Collection<T>, List<T> {

    /**
     * Stays 0 until the first stamped change; it is protected so subclasses can read or reset it.
     */
    protected transient long lastModified = 0;

    private final List<T> items = new ArrayList<T>();

    @Override
    public void add(int index, T element) {
        items.add(index, element);
        // Index-based add, set and remove, and also clear, stamp unconditionally, because the
        // stamp comes after the call, which either changes the list or throws first. Clear stamps
        // even when the list was already empty.
        lastModified = Clock.now();
    }

    @Override
    public boolean add(T t) {
        // Stamps only when the backing list reports a change. ArrayList.add always reports true,
        // so this path always stamps.
        if (items.add(t)) {
            lastModified = Clock.now();
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        if (items.addAll(index, collection)) {
            lastModified = Clock.now();
            return true;
        }
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        if (items.addAll(collection)) {
            lastModified = Clock.now();
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        items.clear();
        lastModified = Clock.now();
    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    @Override
    public boolean equals(Object o) {
        // Delegates to the backing list, so this list equals any List with the same elements in
        // the same order, whatever the timestamps, which keeps it consistent with hashCode.
        return items.equals(o);
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator iterator() {
        // Changes made through the iterators or sublist views returned here and below reach the
        // backing list directly and leave lastModified unchanged.
        return items.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    @Override
    public ListIterator listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator listIterator(int index) {
        return items.listIterator(index);
    }

    @Override
    public T remove(int index) {
        T v = items.remove(index);
        lastModified = Clock.now();
        return v;
    }

    @Override
    public boolean remove(Object o) {
        if (items.remove(o)) {
            lastModified = Clock.now();
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection collection) {
        // removeAll and retainAll stamp only if at least one element was removed. A collection
        // that changes nothing leaves the timestamp as it was.
        if (items.removeAll(collection)) {
            lastModified = Clock.now();
            return true;
        }
        return false;
    }

    @Override
    public boolean retainAll(Collection collection) {
        if (items.retainAll(collection)) {
            lastModified = Clock.now();
            return true;
        }
        return false;
    }

    @Override
    public T set(int index, T element) {
        T v = items.set(index, element);
        lastModified = Clock.now();
        return v;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        return items.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public Object[] toArray(Object[] array) {
        return items.toArray(array);
    }
}
