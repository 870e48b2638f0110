package DalleVia;

/**
 * Flags of executeQuery.
 */
public final class QueryFlags {
    /** Statement.RETURN_GENERATED_KEYS: keep the identity an INSERT generated. */
    public static final int RETURN_GENERATED_KEYS = 1;

    private QueryFlags() {
    }

    static boolean returnsLastResult(int flags) {
        return (flags & RETURN_GENERATED_KEYS) != 0;
    }
}
