package DalleVia;

/**
 * How a statement's results are read: whether bit columns read as BIT (true) or BOOLEAN.
 */
public class ResultOptions {
    private boolean booleanAsBit = true;

    public ResultOptions copy() {
        ResultOptions copy = new ResultOptions();
        copy.booleanAsBit = booleanAsBit;
        return copy;
    }

    public void setBooleanAsBit(Boolean booleanAsBit) {
        this.booleanAsBit = booleanAsBit.booleanValue();
    }

    public boolean isBooleanAsBit() {
        return booleanAsBit;
    }
}
