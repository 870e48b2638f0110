/*
 * Holds one SqlValue as resettable state; a reset node holds a parameter value of 0.0 and a null
 * state.
 */
package DalleVia;

/**
 * Stores a single value.
 */
public class ValueNode extends ResettableState {
    SqlValue value;

    public ValueNode() {
        super(null);
        this.reset();
    }

    @Override
    protected void resetState() {
        this.value = new SqlParameterValue(0d);
        this.setState(null);
    }

    @Override
    protected ResettableState newInstance() {
        ValueNode impl = new ValueNode();
        impl.setState(this.getState());
        // The copy gets its own SqlParameterValue wrapper around the current value, so a later
        // setValue on either node leaves the other unchanged.
        impl.value = new SqlParameterValue(this.value.getValue());
        return impl;
    }

    public SqlValue getValue() {
        return value;
    }

    public void setValue(SqlValue value) {
        this.value = value;
    }
}
