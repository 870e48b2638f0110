package DalleVia;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Collection that only stores the "N" values whose keys rank lowest by
 * the comparator.
 */
public class TopNCollector<K extends SortKey, V> implements KeyedStore
{
	private final ArrayList<K> keys = new ArrayList<K>();
	private final ArrayList<V> values = new ArrayList<V>();
	private final KeyComparator cmp;
	private final int n;
	private boolean sorted;
	private boolean empty;

    /**
     * Keeps the bucketCount entries whose keys rank lowest, in a max-heap whose root holds the
     * largest kept key.
     */
    public TopNCollector(KeyComparator comparator, int bucketCount)
    {
        this.cmp = comparator;
        this.n = bucketCount;

		this.sorted = false;
        this.empty = true;
	}

    /**
     * A null left key ranks below any non-null key, and two null keys are equal.
     */
    private int compareKeys(K l, K r)
    {
        return (l == null)
	        ? (r == null ? 0 : -Integer.MAX_VALUE)
	        : l.compareWith(r, cmp);
	}

    public V offer (K key, V value) throws Exception
    {
        if (this.sorted)
            throw ErrorBuilder.toException(
            	new MessageBuilder("Bounded ordering: put after values is not supported."));

        // Implement a bounded max-heap, discarding the
		// highest-ranking elements by the comparator.
        int end = this.keys.size();
        // Until n entries are held every key is kept; then a key replaces the root only if
        // strictly smaller. With 2, 5, 7 held, 4 replaces 7 while 7 is discarded.
        if (end < n)
	    {
	    	// heap is not full, keep the value
            this.keys.add(key);
            this.values.add(value);

	        this.siftUp(end);
	    }
	    else if (compareKeys(key, this.keys.get(0)) < 0)
	    {
	    	// heap is full and this key is smaller than the max,
		    // replace the root (0th element) with this data
		    this.keys.set(0, key);
		    this.values.set(0, value);
		    this.siftDown(0, this.keys.size());
		}

		this.empty = false;
		// Always returns null.
		return null; // no previous value is returned
	}

    @Override
    public V get(Object key) throws Exception
    {
    	throw ErrorBuilder.toException(new MessageBuilder("Bounded ordering: random access by key is not supported."));
	}

	/**
	 * Return sorted values.
	 */
    @Override
    public Collection<V> values()
    {
        // In-place heapsort: the largest key moves to the end each pass, so values come out
        // ascending by key. Later offers throw until clear.
        if (!this.sorted)
        {
            for (int i = this.keys.size() - 1; i > 0; i = i - 1)
    		{
            	swap(0, i);
		        siftDown(0, i);
		    }
    		this.sorted = true;
		}

		// Returns the internal list, not a copy.
		return this.values;
	}

    @Override
    public Collection<K> keys() throws Exception
    {
        throw ErrorBuilder.toException(new MessageBuilder("Bounded ordering: key enumeration is not supported."));
	}

    @Override
    public boolean isEmpty()
    {
    	return this.empty;
	}

	@Override
	public void clear()
	{
        this.keys.clear();
        this.values.clear();
        // Resetting sorted lets offers resume after values().
        this.sorted = false;
        this.empty = true;
	}



	private void siftUp(int child)
	{
		// The parent of index i is (i-1)/2, e.g. 4 gives 1; a child rises while greater than its
		// parent.
		for (int parent = (child - 1) / 2;
		     child > 0 && compareKeys(this.keys.get(child), this.keys.get(parent)) > 0;
		     child = parent, parent = (parent - 1) / 2)
	    {
            swap(child, parent);
		}
	}

	private void siftDown(int parent, int end)
	{
        // Children of i are 2i+1 and 2i+2; end keeps the sorted tail out of the heap.
        for (int child = 2 * parent + 1; child < end; parent = child, child = 2 * parent + 1)
		{
			// Descend with the larger of the two children.
			int larger = parent;
	        if (compareKeys(this.keys.get(child), this.keys.get(larger)) > 0)
	            larger = child;
	        if (child + 1 < end &&
		        compareKeys(this.keys.get(child + 1), this.keys.get(larger)) > 0)
		    {
		        larger = child + 1;
		    }

			if (larger != parent)
			{
				// swap with the larger child and continue sifting down from it
			    swap(parent, larger);
			    child = larger;
			}
			else
			{
				// heap order holds, terminate the sift-down
			    break;
			}
		}
	}

	/**
	 * Keys and values are swapped together so each index stays paired.
	 */
	private void swap(int leftIndex, int rightIndex)
	{
		K k = this.keys.get(leftIndex);
        this.keys.set(leftIndex, this.keys.get(rightIndex));
        this.keys.set(rightIndex, k);

        V v = this.values.get(leftIndex);
        this.values.set(leftIndex, this.values.get(rightIndex));
        this.values.set(rightIndex, v);
	}

    @Override
    @SuppressWarnings("unchecked")
    public Object put (Object key, Object value)
        throws Exception
    {
        // The casts are unchecked at runtime.
        return this.offer((K)key, (V)value);
    }
}
