/*
 * Keeps a thread-safe list of nodes waiting to be requested, guarded by locking the list itself.
 * Nodes are added directly or built from an id and type, and are removed by matching id and type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PendingNodes
{

	/**
	 * Shared by all instances and returned whenever the list is empty, so callers must not modify
	 * the result of getPendingList. Otherwise they receive a fresh copy.
	 */
	final static private List<Node>	emptyList	= new ArrayList<Node>();

	private final List<Node>		pending		= new ArrayList<Node>();

	public List<Node> getPendingList()
	{
		synchronized ( pending )
		{
			if ( pending.size() == 0 )
			{
				return emptyList;
			}
			List<Node> result = new ArrayList<Node>();
			result.addAll( pending );
			return result;
		}
	}

	public void addPending( Node node )
	{
		synchronized ( pending )
		{
			pending.add( node );
		}
	}

	public void addPendingById( String id, MessageType type )
	{
		Node node = new Node();
		node.setId( id );
		node.setType( type );
		synchronized ( pending )
		{
			pending.add( node );
		}
	}

	/**
	 * Removes every entry whose type is the same constant and whose id equals the given one. id
	 * must not be null.
	 */
	public void removePending( String id, MessageType type )
	{
		synchronized ( pending )
		{
			Iterator<Node> it = pending.iterator();
			while ( it.hasNext() )
			{
				Node node = it.next();
				if ( ( type == node.getType() ) && ( id.equals( node.getId() ) ) )
				{
					it.remove();
				}
			}
		}
	}

}
