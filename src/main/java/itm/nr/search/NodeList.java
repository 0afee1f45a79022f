package itm.nr.search;

// A doubly linked list of nodes with a movable cursor.
public class NodeList 
{
	public static final int MODE_NONE      = 0;
	public static final int MODE_ONE       = 1;
	public static final int MODE_TWO       = 2;

	private int    mode;
	private BufferNode cursor;
	private BufferNode last;
	private BufferNode first = null;

	public NodeList()
	{
		first = null;
		mode = MODE_TWO;
	} // end( constructor )
    
	
	public void finalize()
	{
		clear();
	}

	
	// Move the current cursor position to point at the
	//  last node in the sequence, then return the cursor ...
	public BufferNode toLast()
	{
		cursor = last;
		return cursor; 
	}
	

	// Move the current cursor back one node position,
	//  then return the new cursor anchor ...
	public BufferNode previous()
	{
		BufferNode result = null;

		// Returns null on an empty list or when the cursor is at the first node, and the cursor
		// then stays put. The cursor must have been set, e.g. by toLast, beforehand.
		if( last == null || cursor.prev == null )
			return null;
			
		cursor = cursor.prev;
		result = cursor;

		return result;
	} // end( previous )
	
		
	/**
	 * Only the ends are dropped; the nodes keep their links to one another.
	 */
	public void clear()
	{
		last = null;
		first = null;
	}


	/**
	 * Appends at the tail: prev links back to the old last node and next links forward to the new
	 * one.
	 */
	public void add( BufferNode node )
	{
		if( last == null )
		{
			last = node;
			first = node;
		}
		else
		{
			node.prev = last;
			last.next = node;
			last = node;
		} // end( else )
	} // end( add )
		

	public void setMode( int mode )
	{
		this.mode = mode;
	}
	
	
	public BufferNode first()
	{
		return this.first;
	} // end( first )
	

	public BufferNode last()
	{
		return this.last;
	} // end( last )
	
	
} // end( NodeList )
