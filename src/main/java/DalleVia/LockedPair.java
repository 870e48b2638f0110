/*
 * Adds to Pair a public dirty flag, false on creation, and two wait queues created for each
 * instance.
 */
package DalleVia;

/**
 * Represents a pair as well as two queues of threads waiting to attempt acquisitions
 * of the first and second respectively.
 */
class LockedPair extends Pair
{
    private WaitQueue firstQueue = new WaitQueue();
    private WaitQueue secondQueue = new WaitQueue();
    
    public boolean dirty = false;

    public LockedPair(Object first, Object second)
    {
        super(first, second);
    }
}
