/*
 * Keeps an ordered list of Node objects that allows duplicates; every method except iterator
 * synchronizes on the list instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class NodeList
        implements Iterable<Node>
{
    protected final ArrayList<Node> nodes = new ArrayList();

    public synchronized int size()
    {
        return this.nodes.size();
    }

    /**
     * Scans in order and returns the first node whose name equals the argument, or null; a null
     * name throws NullPointerException.
     */
    public synchronized Node findByName(String name)
    {
        for (Node node : this.nodes) {
            if (name.equals(node.getName())) {
                return node;
            }
        }
        return null;
    }

    public synchronized void add(Node node)
    {
        this.nodes.add(node);
    }

    public synchronized void addAll(NodeList list)
    {
        if ((list == null) || (list.nodes == null)) {
            throw new NullPointerException();
        }
        this.nodes.addAll(list.nodes);
    }

    public synchronized void clear()
    {
        this.nodes.clear();
    }

    /**
     * Returns the backing iterator without locking, so callers that iterate while other threads
     * may add must synchronize on this NodeList themselves.
     */
    public Iterator<Node> iterator()
    {
        return this.nodes.iterator();
    }
}
