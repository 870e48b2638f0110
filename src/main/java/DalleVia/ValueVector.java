/*
 * Wraps a raw java.util.Vector and boxes int, long and boolean values on the way in; the contents
 * can be read only through the protected elements field.
 */
package DalleVia;

import java.util.Vector;

class ValueVector
{
    public ValueVector()
    {
        elements = new Vector();
    }

    public boolean isEmpty()
    {
        return elements.isEmpty();
    }

    public int size()
    {
        return elements.size();
    }

    /**
     * Growing the size pads with null entries, and shrinking it drops entries from the end.
     */
    public void setSize( int p_size )
    {
        elements.setSize( p_size );
    }

    public void clear()
    {
        elements.clear();
    }

    /**
     * Appends the other vector's elements in their order; the element objects themselves are
     * shared.
     */
    public void addAll( ValueVector p_information )
    {
        elements.addAll( p_information.elements );
    }

    public void addInt( int p_value )
    {
        elements.add( new Integer( p_value ) );
    }

    public void addLong( long p_value )
    {
        elements.add( new Long( p_value ) );
    }

    public void addBoolean( boolean p_value )
    {
        elements.add( new Boolean( p_value ) );
    }

    /**
     * setElementAt only replaces an existing slot, so an index at or past size throws
     * ArrayIndexOutOfBoundsException here and in setElement; setSize may be needed first.
     */
    public void setBoolean( int p_index, boolean p_value )
    {
        elements.setElementAt( new Boolean( p_value ), p_index );
    }

    public void add( Object p_value)
    {
        elements.add( p_value);
    }

    public void setElement( int p_index, Object p_value)
    {
        elements.setElementAt( p_value, p_index );
    }

    protected Vector elements;
}
