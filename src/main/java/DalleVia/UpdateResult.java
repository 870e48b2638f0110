package DalleVia;

/**
 * The result of an INSERT, UPDATE or DELETE: the number of rows it changed.
 */
public class UpdateResult extends ExecutionResult {
    private final int count;

    public UpdateResult(int count) {
        this.count = count;
    }

    @Override
    public int getUpdateCount() {
        return count;
    }
}
