/*
 * Hands out one shared object per equal key for use as a lock, and forgets it once nothing
 * references it. intern wraps the key in an InternKey and returns a live wrapper already in the
 * table if there is one. The table's weak keys, with values that refer weakly back to those keys,
 * let an entry disappear once no caller holds the wrapper.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class WeakInterner<KEY>
{

	static class InternKey<KEY>
	{

		private final KEY key;
		/**
		 * The key's hash is computed once at construction, so the key must not change its hashCode
		 * afterwards.
		 */
		private final int hash;

		public InternKey( final KEY key )
		{
			this.key = key;
			hash = key.hashCode();
		}

		@Override
		public boolean equals( final Object obj )
		{
			if ( obj == this ) return true;
			if ( obj instanceof InternKey<?> ) return ( (InternKey<?>) obj ).key.equals( key );
			return false;
		}

		@Override
		public int hashCode()
		{
			return hash;
		}

	}

	/**
	 * Each value refers weakly to its own key, so the map's value does not keep the entry alive.
	 */
	private final WeakHashMap<InternKey<KEY>, WeakReference<InternKey<KEY>>>	table	= new WeakHashMap<InternKey<KEY>, WeakReference<InternKey<KEY>>>();

	public synchronized int size()
	{
		synchronized ( table )
		{
			return table.size();
		}
	}

	// returns one shared object per equal key, usable as a lock
	public Object intern( final KEY key )
	{
		// Null keys are rejected before the table is touched.
		if ( key == null ) throw new NullPointerException();
		synchronized ( table )
		{
			final InternKey<KEY> k = new InternKey<KEY>( key );
			final WeakReference<InternKey<KEY>> rk = table.get( k );
			final InternKey<KEY> oldValue = ( rk == null )
					? null
					: rk.get();
			// Example: two intern("a") calls return the same object while the first result is
			// still reachable. Once it has been collected, a new wrapper is registered and
			// returned.
			if ( oldValue != null ) return oldValue;
			table.put( k, new WeakReference<InternKey<KEY>>( k ) );
			return k;
		}
	}

}
