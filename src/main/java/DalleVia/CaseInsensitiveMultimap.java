/*
 * Multimap from lowercased string keys to Vectors of values. A Vector keeps each key in
 * first-insertion order, and a Hashtable maps each key to its value list. Because put and
 * getValues both lowercase the key, "Host" and "HOST" share one list.
 */
package DalleVia;

import java.util.Hashtable;
import java.util.Vector;

public class CaseInsensitiveMultimap
{
    private Vector keys;
    private Hashtable valuesByKey;

    public CaseInsensitiveMultimap ()
    {
        keys = new Vector ();
        valuesByKey = new Hashtable ();
    }
    
    public void clear ()
    {
    	valuesByKey.clear ();
    	// Both structures are cleared together so that the key order and the value lists stay in
    	// step.
    	keys.setSize (0);
    }

    public void put (String key, String value)
    {
    	key = key.toLowerCase ();
    	Vector values = getValues (key);
    	if (values == null) 
    	{
    		values = new Vector ();
    		valuesByKey.put (key, values);
    		// A key joins the order list only when it is first seen, so repeated puts grow its
    		// value list but never add a duplicate key.
    		keys.add (key);
    	}
    	values.add (value);
    }

    public Vector getKeys ()
    {
        // Returns the internal Vector itself, so changes a caller makes to it affect this map.
        return keys;
    }

    public Vector getValues (String key)
    {
        key = key.toLowerCase ();
        return (Vector)valuesByKey.get (key);
    }

    @Override
    public String toString ()
    {
        StringBuffer sb = new StringBuffer ();
        Enumerator e = EnumeratorFactory.keysOf (valuesByKey);
        while (e.hasNext())
        { // for each key
            String key = (String)e.next();
            Vector values = getValues (key);
            for (int i = 0; i < values.size(); i++)
            { // for each value of this key
                sb.append (key + ": " + (String) values.elementAt (i) + "\r\n");
            }
        }
        return sb.toString ();
    }
}
