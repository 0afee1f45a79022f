package itm.nr.search;

import java.util.Vector;

/** 
 * Simulates a queue whose elements may be removed
 * as well as added.
 */
public class ObjectQueue
    extends java.util.Vector
{
    /** constructor */
    public ObjectQueue()
    {
        super();
        // put, take and removeAt work only on this private vector. Contents reached through the
        // inherited Vector methods are separate from it.
        elements = new Vector();
    }

    /** add an object to the end of the list */
    public synchronized void put( Object object )
    {
        elements.addElement( object );
    }

    /** return the object at the head of the list */
    public synchronized Object take()
    {
        try
        {
            // An empty queue returns null, so a stored null cannot be told apart from an empty
            // queue.
            Object o = elements.elementAt( 0 );
            elements.removeElementAt( 0 );
            return o;
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
            return null;
        }
    }

    /** remove the object at the given index, if there is one */
    public synchronized void removeAt( int index )
    {
        try
        {
            // An index out of range, including a negative one, is ignored.
            elements.removeElementAt( index );
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
            return;
        }
    }

    /** vector of objects */
    private Vector elements;
}
