package DalleVia;

/**
 * Implementations may throw; what happens to the item afterwards depends on the caller.
 */
public interface ItemHandler
{
    /**
     * Performs the action on an item.
     */
    public abstract void handle(WorkItem item) throws Exception;
}
