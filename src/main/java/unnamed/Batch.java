/*
 * Collects Payload items in insertion order with a ResultStatus that starts as Undefined. Only add
 * and size lock on the batch; state access and iteration do not.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class Batch implements Iterable<Payload>
{
    private final ArrayList<Payload> items = new ArrayList();
    private ResultStatus state = ResultStatus.Undefined;

    public ResultStatus getState()
    {
        return this.state;
    }

    public void setState(ResultStatus state)
    {
        this.state = state;
    }

    public synchronized void add(Payload item)
    {
        // Null items are rejected here, so iteration never yields null.
        if (item == null) {
            throw new NullPointerException();
        }
        this.items.add(item);
    }

    public synchronized int size()
    {
        return this.items.size();
    }

    public Iterator<Payload> iterator()
    {
        return this.items.iterator();
    }
}
