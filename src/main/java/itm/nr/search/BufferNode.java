package itm.nr.search;

import itm.nr.util.DocPath;

/** 
 * This class represents a node of the hit-marker
 * linked list.
 */
public class BufferNode
{
    /**  data object (i.e, URI with transaction ID's)
     */
    public DocPath data;

    /** size of the node, 128 when none is given */
    public int size;

    /** double linked list */
    public BufferNode prev, next;

    /**  Default constructor
     */
    public BufferNode( DocPath a_data, int i_size )
    {
        // A new DocPath is built from a_data, so this node holds its own instance rather than the
        // caller's reference.
        data = new DocPath( a_data );

        // A size of zero becomes 128. Negative sizes are stored as given.
        if( i_size == 0 )
            size = 128;
        else
            size = i_size;

        prev = null;
        next = null;
    }
}
