/*
 * A Pair that also keeps, in a private field, the Context it was created from.
 */
package DalleVia;

/**
 * The same with Pair, but with additional context of the Pair source
 */
class PairWithSource extends Pair {

    private Context source;

    public PairWithSource(Object obj1, Object obj2, Context context) {
        super(obj1, obj2);
        source = context;
    }
}
