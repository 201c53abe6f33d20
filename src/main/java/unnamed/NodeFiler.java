/*
 * Stores nodes as serialized ".dat" files spread over per-character shard directories under a
 * root, with a separate "nds" directory for temporary nodes. Lock objects from a WeakInterner, one
 * per id, serialize every read, write and delete of the same id. Small nodes go through an
 * in-memory cache that can hold writes back until flushNodes persists them. A load that finds no
 * file records the node in a pending list, and saveNode clears that entry. Subclasses get
 * onNodeSaved and onNodeDeleted callbacks and can read the pending list through getPending.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class NodeFiler
{

	/**
	 * Equal ids get the same lock object while it is reachable, so threads working on one node
	 * take turns while different nodes proceed in parallel. Java monitors are reentrant, so the
	 * nested lock of the same id in loadNodeOrFetch and loadNodeFile does not block.
	 */
	private final WeakInterner<String> nodeLocks = new WeakInterner<String>();
	/**
	 * Holds up to 250 entries. Eviction is handled by MemoryCache.putEntry.
	 */
	private final MemoryCache 	cache = new MemoryCache( 250, 200 );
	private final PendingNodes	pending = new PendingNodes();
	private final File			rootDir;
	private File				nodesDir;
	private File				tmpDir;
	private int					opCounter = 0;

	/**
	 * Creates nds and tmp under dir. Unless "_9" already exists, it also creates the 62 shard
	 * directories _a to _z, _A to _Z and _0 to _9. "_9" is the last one createNodeDirectories
	 * makes, so its presence is taken to mean the whole set exists.
	 */
	public NodeFiler( File dir )
	{
		rootDir = dir;
		nodesDir = new File( dir, "nds" );
		if ( nodesDir.exists() == false ) nodesDir.mkdir();
		tmpDir = new File( dir, "tmp" );
		if ( tmpDir.exists() == false ) tmpDir.mkdir();
		if ( new File( dir, "_9" ).exists() == false )
		{
			createNodeDirectories( dir );
		}
	}

	/**
	 * A cache hit is returned after checks; otherwise the node's shard file is parsed and, when
	 * small, cached. A missing file queues the node as pending and the FileNotFoundException is
	 * rethrown to the caller.
	 */
	private Payload loadNodeOrFetch( String nodeid, MessageType preferredType, Node node ) throws IOException, XmlParseException
	{
		periodicCleanup();
		if ( nodeid == null ) throw new IOException( "Unable to load file, nodeid is null" );
		synchronized ( nodeLocks.intern( nodeid ) )
		{
			final Payload storedPayload = cache.get( nodeid );
			if ( storedPayload != null )
			{
				// A cached payload is only used if its id equals the key, and a mismatch returns
				// null. A preferredType of null or Undefined skips the type check.
				if ( nodeid.equals( storedPayload.getText() ) )
				{
					// the same type check as for a node read from its file
					if ( ( preferredType != null ) && ( preferredType != MessageType.Undefined ) && ( preferredType != storedPayload.getType() ) )
						throw new IOException( "loadSyncable node " + nodeid + " with type " + storedPayload.getType() + " not equals type " + preferredType + "." );
					onNodeAccessed( storedPayload );
					return storedPayload;
				}
				System.err.println( "FATAL loadSyncable node " + nodeid + " not equals syncid " + storedPayload.getText() + "." );
				return null;
			}
			File parentDir = nodeDirFor( nodeid );
			File nodeFile = new File( parentDir, nodeid + ".dat" );
			try
			{
				final Payload result = loadNodeFile( nodeid, preferredType, nodeFile );
				// Only payloads whose file is under 2048 bytes are cached. For example, a
				// 1500-byte file is cached, while a 4096-byte file is returned but not cached.
				if ( nodeFile.length() < 2048L )
				{
					cache.cacheIfAbsent( result );
				}
				onNodeAccessed( result );
				return result;
			}
			catch ( FileNotFoundException fex )
			{
				// A node supplied by the caller is queued as is. Without one, a new node is
				// queued, built from the id and preferredType.
				System.err.println( "File '" + nodeFile + "' not found." );
				// remember the missing node so that it can be requested
				if ( node == null )
				{
					node = new Node( nodeid, preferredType );
					pending.addPendingById( nodeid, preferredType );
				}
				else
				{
					pending.addPending( node );
				}
				throw fex;
			}
		}
	}

	/**
	 * Parses the file under the id's lock. It then rejects a payload whose id differs from nodeid,
	 * or whose type differs from an expectType that is non-null and not Undefined.
	 */
	private Payload loadNodeFile( String nodeid, MessageType expectType, File sf ) throws IOException, XmlParseException
	{
		final DataHolder data;
		synchronized ( nodeLocks.intern( nodeid ) )
		{
			data = (DataHolder) NodeLoader.readNode( openReader( sf ) );
		}
		final Payload pyl = data.getData();
		if ( nodeid.equals( pyl.getText() ) == false )
		{
			throw new IOException( "loadDirectFile syncable node " + nodeid + " not equals sync id " + pyl.getText() + "." );
		}
		if ( ( expectType != null ) && ( expectType != MessageType.Undefined ) && ( expectType != pyl.getType() ) )
		{
			throw new IOException( "loadDirectFile syncable node " + nodeid + " with type " + pyl.getType() + " not equals type " + expectType + "." );
		}
		onNodeAccessed( pyl );
		return pyl;
	}

	/**
	 * Has an empty body, so calls to it have no effect.
	 */
	public static void onNodeAccessed( Payload node )
	{
	}

	/**
	 * Wraps the file in a KeyedInputStream using the ValueTable.values key, the same table
	 * openOutputStream applies when writing. The XML iterator then starts at the root path "/".
	 */
	public static XmlIterator openReader( File f ) throws IOException
	{
		final KeyedInputStream ekis = new KeyedInputStream( new BufferedInputStream( new FileInputStream( f ) ) );
		ekis.setKey( ValueTable.values );
		return new XmlIterator( ekis, "/" );
	}

	/**
	 * Same as openReader, but the iterator is rooted at "/" followed by name.
	 */
	public static XmlIterator openReaderWithPrefix( File f, String name ) throws IOException
	{
		final KeyedInputStream ekis = new KeyedInputStream( new BufferedInputStream( new FileInputStream( f ) ) );
		ekis.setKey( ValueTable.values );
		return new XmlIterator( ekis, "/" + name );
	}

	/**
	 * Requires a non-null id and a serializer from NodeLoader. Either failure throws before the
	 * file is touched.
	 */
	private void writeNodeFile( Payload node, File sf ) throws IOException
	{
		final MessageType type = node.getType();
		final String nodeId = node.getText();
		if ( nodeId == null ) throw new IOException( "Unable to save data, nodeid is null (" + node.getClass().getName() + "), node type '" + type.getCode() + "'." );
		final XmlWritable pyl = NodeLoader.loadNodeFromData( node );
		if ( pyl == null ) throw new IOException( "No saver for unknown node '" + nodeId + "' (" + node.getClass().getName() + "), node type '" + type.getCode() + "'." );
		synchronized ( nodeLocks.intern( nodeId ) )
		{
			writeNode( pyl, sf );
		}
		onNodeAccessed( node );
	}

	/**
	 * Returns true when the id is in the cache, even if no file exists yet, as with a write still
	 * held for flushNodes.
	 */
	private boolean hasNodeIn( String nodeid, MessageType preferredType, File parentDir )
	{
		if ( nodeid == null )
		{
			System.err.println( "Unable to test file existance, nodeid is null" );
			return false;
		}
		synchronized ( nodeLocks.intern( nodeid ) )
		{
			if ( cache.get( nodeid ) != null ) return true;
			File nodeFile = new File( parentDir, nodeid + ".dat" );
			return nodeFile.exists();
		}
	}

	/**
	 * Serializes to a string and writes its UTF-8 bytes through copyToFile. The file is therefore
	 * written through the keyed output stream and replaced via a temporary file.
	 */
	public static void writeNode( final XmlWritable pyl, File f ) throws IOException
	{
		final String sout = XmlSerializer.serialize( pyl );
		copyToFile( new ByteArrayInputStream( sout.getBytes( "UTF-8" ) ), f );
	}

	/**
	 * Every file a node can own shares its id as the base name.
	 */
	private static final String[] nodeSuffixes = new String[] { ".jpg", ".gif", ".png", ".xml", ".dat", ".ext" };

	/**
	 * File.delete on a missing file just returns false, so absent suffixes pass. Only a file that
	 * still exists after delete throws, and that leaves the later suffixes untouched.
	 */
	private static void deleteNodeFiles( String id, File filesDir ) throws IOException
	{
		for ( final String suffix : nodeSuffixes )
		{
			final File f = new File( filesDir, id + suffix );
			f.delete();
			if ( f.exists() ) throw new IOException( "Unable to delete node data '" + f + "'." );
		}
	}

	private static void createNodeDirectories( File dir )
	{
		for ( char c = 'a'; c <= 'z'; c++ )
		{
			File f = new File( dir, "_" + c );
			if ( f.exists() == false ) f.mkdir();
		}
		for ( char c = 'A'; c <= 'Z'; c++ )
		{
			File f = new File( dir, "_" + c );
			if ( f.exists() == false ) f.mkdir();
		}
		for ( char c = '0'; c <= '9'; c++ )
		{
			File f = new File( dir, "_" + c );
			if ( f.exists() == false ) f.mkdir();
		}
	}

	/**
	 * The temporary file sits in dst's directory, named "tmp" plus dst's name; for "abc.dat" it is
	 * "tmpabc.dat". Data goes through openOutputStream, then dst is deleted and the temporary file
	 * renamed onto it, and a failure of either step throws. The final delete removes the temporary
	 * file if it is still present.
	 */
	public static void copyToFile( InputStream in, File dst ) throws IOException
	{
		// write to a temporary file first, then replace the destination
		final File temp = new File( dst.getParentFile(), "tmp" + dst.getName() );
		try
		{
			final OutputStream out = openOutputStream( temp );
			try
			{
				StreamUtil.copy( in, out );
			}
			finally
			{
				out.close();
			}
			dst.delete();
			if ( dst.exists() ) throw new IOException( "Unable to remove old file '" + dst + "'." );
			temp.renameTo( dst );
			if ( dst.exists() == false ) throw new IOException( "Unable to rename '" + temp + "' to cache file '" + dst + "'." );
		}
		finally
		{
			temp.delete();
		}
	}

	public static InputStream openInputStream( File f ) throws FileNotFoundException
	{
		FileInputStream fis = new FileInputStream( f );
		BufferedInputStream bis = new BufferedInputStream( fis );
		KeyedInputStream kis = new KeyedInputStream( bis );
		kis.setKey( ValueTable.values );
		return kis;
	}

	public static OutputStream openOutputStream( File f ) throws FileNotFoundException
	{
		FileOutputStream fos = new FileOutputStream( f );
		BufferedOutputStream bos = new BufferedOutputStream( fos );
		KeyedOutputStream kos = new KeyedOutputStream( bos );
		kos.setKey( ValueTable.values );
		return kos;
	}

	/**
	 * Writes up to count pending cached nodes, first-queued first, to their shard files, and
	 * returns how many were written. An IOException is printed and the id stays pending.
	 */
	public int flushNodes( int count )
	{
		int written = 0;
		while ( ( count-- ) > 0 )
		{
			// Null means no writes are pending, which ends the loop early.
			String nodeId = cache.firstPending();
			if ( nodeId == null ) return written;
			synchronized ( nodeLocks.intern( nodeId ) )
			{
				Payload node = cache.get( nodeId );
				if ( node != null )
				{
					try
					{
						File f = new File( dirFor( node ), node.getText() + ".dat" );
						writeNodeFile( node, f );
						// markWritten removes the id from the pending writes, so the next
						// iteration sees the next id in the queue.
						cache.markWritten( node );
						written++;
					}
					catch ( IOException e )
					{
						e.printStackTrace();
					}
				}
			}
		}
		return written;
	}

	public Payload loadNode( String nodeId, MessageType preferredType ) throws IOException, XmlParseException
	{
		return loadNodeOrFetch( nodeId, preferredType, null );
	}

	public File getTmpDir()
	{
		return tmpDir;
	}

	/**
	 * The shard is chosen by the last character of the id. For example, "node42" maps to
	 * rootDir/_2 and "Ab" maps to _b. An empty id is logged and falls back to _0.
	 */
	public File nodeDirFor( String nodeid )
	{
		// nodes are spread over directories named after the last character of their id
		final int nl = nodeid.length();
		if ( nl == 0 )
		{
			System.err.println( "FATAL: nodeID is empty." );
			return new File( rootDir, "_0" );
		}
		char k = nodeid.charAt( nl - 1 );
		return new File( rootDir, "_" + k );
	}

	/**
	 * Writes straight into nds, bypassing the cache and the pending list, and reports the location
	 * as Temp.
	 */
	public void persistNode( Payload node ) throws IOException
	{
		final File f = new File( nodesDir, node.getText() + ".dat" );
		writeNodeFile( node, f );
		onNodeSaved( node, NodeLocation.Temp );
	}

	protected abstract void onNodeSaved( Payload node, NodeLocation loc );

	/**
	 * The id is dropped from the cache, including its pending writes, before the shard files are
	 * deleted, so flushNodes cannot write the node back. Files in nds are not touched here.
	 */
	public void removeNode( Node node, NodeLocation loc ) throws IOException
	{
		final String nodeId = node.getId();
		if ( nodeId == null )
		{
			System.err.println( "Unable to delete file, nodeid is null" );
			return;
		}
		synchronized ( nodeLocks.intern( nodeId ) )
		{
			File dir = nodeDirFor( nodeId );
			cache.remove( nodeId );
			deleteNodeFiles( nodeId, dir );
		}
		onNodeDeleted( nodeId, node.getType(), loc );
	}

	/**
	 * Reads src as plain bytes and writes through copyToFile, so dst passes through
	 * openOutputStream's key table.
	 */
	public void copyFile( File src, File dst ) throws IOException
	{
		BufferedInputStream bis = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream( src );
			bis = new BufferedInputStream( fis );
			copyToFile( bis, dst );
		}
		finally
		{
			if ( bis != null )
			{
				try
				{
					bis.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
			if ( fis != null )
			{
				try
				{
					fis.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	protected abstract void onNodeDeleted( String nodeId, MessageType preferredType, NodeLocation loc );

	public boolean isStored( Node node )
	{
		return hasNode( node.getId(), node.getType() );
	}

	/**
	 * Reads from nds without using the cache or the pending list.
	 */
	public Payload loadNodeFromNodesDir( String nodeid, MessageType expectType ) throws IOException, XmlParseException
	{
		synchronized ( nodeLocks.intern( nodeid ) )
		{
			File nodeFile = new File( nodesDir, nodeid + ".dat" );
			return loadNodeFile( nodeid, expectType, nodeFile );
		}
	}

	/**
	 * On every 1001st call the counter resets and cache and lock statistics are printed.
	 */
	public void periodicCleanup()
	{
		opCounter++;
		if ( opCounter > 1000 )
		{
			opCounter = 0;
			cache.logStats();
			System.out.println( "STATS: Filer has " + nodeLocks.size() + " nodelocks." );
		}
	}

	/**
	 * Has three paths under the id's lock. If loc is not Client, fewer than 200 writes are pending
	 * and the existing file is under 2048 bytes, the node is only cached as pending for
	 * flushNodes. Otherwise a file under 2048 bytes is written now and cached as written, and a
	 * larger file is written with the id dropped from the cache. File.length returns 0 for a
	 * missing file, so a new node counts as small.
	 */
	public void saveNode( Payload node, NodeLocation loc ) throws IOException
	{
		final XmlWritable pyl = NodeLoader.loadNodeFromData( node );
		final MessageType type = node.getType();
		final String nodeId = node.getText();
		if ( nodeId == null )
		{
			System.err.println( "Unable to save data, nodeid is null (" + node.getClass().getName() + "), node type '" + type.getCode() + "'." );
			return;
		}
		if ( pyl == null ) throw new IOException( "No saver for unknown node '" + nodeId + "' (" + node.getClass().getName() + "), node type '" + type.getCode() + "'." );
		synchronized ( nodeLocks.intern( nodeId ) )
		{
			// Example: a Server save of a node whose file has 500 bytes, with 10 writes pending,
			// is only cached. The same save from Client is written at once. A 3000-byte file is
			// written and removed from the cache.
			File dir = dirFor( node );
			File f = new File( dir, nodeId + ".dat" );
			// small nodes are kept in the cache and written later by flushNodes
			if ( ( loc != NodeLocation.Client ) && ( cache.pendingCount() < 200 ) && ( f.length() < 2048L ) )
			{
				cache.putPending( node );
			}
			else if ( f.length() < 2048L )
			{
				writeNode( pyl, f );
				cache.markWritten( node );
			}
			else
			{
				cache.remove( nodeId );
				writeNode( pyl, f );
			}
		}
		onNodeAccessed( node );
		// The node is now stored, so it is dropped from the list of nodes that still need to be
		// requested.
		pending.removePending( node.getText(), node.getType() );
		onNodeSaved( node, loc );
	}

	/**
	 * Deletes the node's files from nds and reports the deletion with a null type and the Temp
	 * location.
	 */
	public void removeTempNode( String nodeid ) throws IOException
	{
		if ( nodeid == null )
		{
			System.err.println( "Unable to delete temp file, nodeid is null" );
			return;
		}
		synchronized ( nodeLocks.intern( nodeid ) )
		{
			deleteNodeFiles( nodeid, nodesDir );
		}
		onNodeDeleted( nodeid, null, NodeLocation.Temp );
	}

	public PendingNodes getPending()
	{
		return pending;
	}

	/**
	 * Reads the node's file from its shard directory, not from nds, without using the cache or the
	 * pending list.
	 */
	public Payload loadTmpNode( String nodeid, MessageType expectType ) throws IOException, XmlParseException
	{
		synchronized ( nodeLocks.intern( nodeid ) )
		{
			File nodeFile = new File( nodeDirFor( nodeid ), nodeid + ".dat" );
			return loadNodeFile( nodeid, expectType, nodeFile );
		}
	}

	public File dirFor( Payload node )
	{
		return nodeDirFor( node.getText() );
	}

	/**
	 * Static, so the limit of one cleanup per hour is shared by all instances.
	 */
	static private long lastCleanupTime = 0;

	/**
	 * Returns at once if a cleanup ran less than an hour (3,600,000 ms) ago. Otherwise it deletes
	 * files in nds last modified more than 10 days (864,000,000 ms) ago. A lastModified of 0,
	 * which means unknown, leaves the file in place.
	 */
	public void cleanupOldTempFiles()
	{
		long now = System.currentTimeMillis();
		if ( ( lastCleanupTime > 0 ) && ( ( now - lastCleanupTime ) < 1000 * 60 * 60 ) ) return;
		final long deltaLimit = 10 * 24 * 1000 * 60 * 60;
		lastCleanupTime = now;
		File[] files = nodesDir.listFiles();
		if ( files == null ) return;
		for ( File file : files )
		{
			long fmod = file.lastModified();
			if ( fmod > 0 )
			{
				if ( ( now - fmod ) > deltaLimit )
				{
					System.out.println( "Delete old temp file " + file );
					file.delete();
				}
			}
		}
	}

	public boolean hasNode( String nodeid, MessageType preferredType )
	{
		return hasNodeIn( nodeid, preferredType, nodeDirFor( nodeid ) );
	}

	public File getNodesDir()
	{
		return nodesDir;
	}

	/**
	 * Checks only for a file in nds; the cache is not consulted.
	 */
	public boolean hasDataFile( String nodeid, MessageType type )
	{
		if ( nodeid == null )
		{
			System.err.println( "Unable to test file existance, nodeid is null" );
			return false;
		}
		synchronized ( nodeLocks.intern( nodeid ) )
		{
			File nodeFile = new File( nodesDir, nodeid + ".dat" );
			return nodeFile.exists();
		}
	}

	/**
	 * Strips the suffix from each name, so "abc.dat" becomes "abc". A name that is only ".dat" has
	 * the suffix at index 0 and is returned unchanged.
	 */
	public String[] listNodeIds()
	{
		final String nodes[] = nodesDir.list( datFilter );
		if ( nodes == null ) return new String[0];
		int suffind;
		for ( int i = 0; i < nodes.length; i++ )
		{
			if ( ( suffind = nodes[i].indexOf( ".dat" ) ) > 0 )
			{
				nodes[i] = nodes[i].substring( 0, suffind );
			}
		}
		return nodes;
	}

	private static final DatFileFilter datFilter = new DatFileFilter();

	static class DatFileFilter implements FilenameFilter
	{
		private DatFileFilter()
		{
		}

		@Override
		public boolean accept( File dir, String name )
		{
			return name.endsWith( ".dat" );
		}
	}

	/**
	 * In saveNode, Client saves are never held in the cache for later. Temp marks nodes stored in
	 * nds.
	 */
	public enum NodeLocation
	{
		Server, Client, Temp
	}

	/**
	 * Maps ids to payloads. It also keeps recentKeys, ordered by last put, and pendingWrites, the
	 * ids whose payload still has to be written to disk. Every method except logStats is
	 * synchronized on the cache.
	 */
	class MemoryCache
	{

		private final int							maxEntries;
		private final int							priorityLimit;
		private final HashMap<String, Payload>		entries;
		private final ArrayList<String>				pendingWrites;
		private final ArrayDeque<String>			recentKeys;

		public MemoryCache( int maxEntries, int alimit )
		{
			this.maxEntries = maxEntries;
			this.priorityLimit = Math.min( maxEntries, alimit );
			entries = new HashMap<String, Payload>( maxEntries );
			pendingWrites = new ArrayList<String>( maxEntries );
			recentKeys = new ArrayDeque<String>( maxEntries );
		}

		/**
		 * When the map is full, only the least recently put key is considered for eviction. If
		 * that key still awaits a write, nothing is evicted and the map grows past maxEntries.
		 * Putting an existing key moves it to the end of recentKeys.
		 */
		private synchronized void putEntry( final Payload value, final boolean dirty )
		{
			final String nodeId = value.getText();
			// evict the oldest entry unless it still has to be written
			if ( entries.size() >= maxEntries && recentKeys.size() > 0 )
			{
				String rmkey = recentKeys.getFirst();
				if ( pendingWrites.contains( rmkey ) == false )
				{
					recentKeys.remove( rmkey );
					entries.remove( rmkey );
				}
			}
			entries.put( nodeId, value );
			recentKeys.remove( nodeId );
			recentKeys.add( nodeId );
		}

		private synchronized int pendingCount()
		{
			return pendingWrites.size();
		}

		private synchronized String firstPending()
		{
			if ( pendingWrites.isEmpty() ) return null;
			return pendingWrites.get( 0 );
		}

		/**
		 * A miss also removes the key from recentKeys, keeping the queue in line with the map. A
		 * hit does not reorder the queue.
		 */
		public synchronized Payload get( final String key )
		{
			final Payload result = entries.get( key );
			if ( result == null ) recentKeys.remove( key );
			return result;
		}

		public void logStats()
		{
			System.out.println( "STATS: Cache has " + entries.size() + " sync entries (" + recentKeys.size() + " priority)." );
			System.out.println( "STATS: Cache has " + pendingWrites.size() + " sync entries to write." );
		}

		public synchronized void cacheIfAbsent( Payload value )
		{
			if ( entries.get( value.getText() ) != null ) return;
			putEntry( value, false );
		}

		/**
		 * Caches the payload as written and removes one occurrence of its id from pendingWrites.
		 */
		public synchronized void markWritten( Payload value )
		{
			putEntry( value, false );
			pendingWrites.remove( value.getText() );
		}

		/**
		 * The loop removes every occurrence of the id, because putPending can add the same id more
		 * than once.
		 */
		public synchronized void remove( String nodeId )
		{
			recentKeys.remove( nodeId );
			entries.remove( nodeId );
			while ( pendingWrites.remove( nodeId ) );
		}

		/**
		 * The id is appended even if it is already present, so a node saved twice before a flush
		 * is listed twice.
		 */
		public synchronized void putPending( Payload value )
		{
			putEntry( value, true );
			pendingWrites.add( value.getText() );
		}

	}

}
