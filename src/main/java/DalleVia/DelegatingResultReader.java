package DalleVia;

/**
 * Result reader that delegates operations to its enclosed delegate and returns defaults when there is no delegate.
 */
public class DelegatingResultReader
    implements ResultReader {

  /**
   * Position is fixed at construction and is returned even when there is no delegate.
   */
  private int position = -1;
  private ResultReader    delegate = null;


  public DelegatingResultReader(int position, ResultReader delegate) {

    this.position = position;
    this.delegate = delegate;
  }


  @Override
  public boolean hasNext() throws Exception {

    // With no delegate the reader behaves as an empty result: no rows, no columns, null values and
    // no-op reset and listener.
    if (delegate == null) {
      return false;
    } else {
      return delegate.hasNext();
    }
  }


  @Override
  public boolean isAfterLast() throws Exception {

    if (delegate == null) {
      return false;
    } else {
      return delegate.isAfterLast();
    }
  }


  @Override
  public boolean moveTo(int row) throws Exception {

    if (delegate == null) {
      return false;
    } else {
      return delegate.moveTo(row);
    }
  }


  @Override
  public void reset() throws Exception {

    if (delegate != null) {
      delegate.reset();
    }
  }


  @Override
  public ColumnInfo2[] getColumns() throws Exception {
    if (delegate == null) {
      // A fresh empty array is returned rather than null, so callers can iterate without a null
      // check.
      return new ColumnInfo2[]{};
    } else {
      return delegate.getColumns();
    }
  }


  @Override
  public Object getObject(int columnIndex) throws Exception {

    if (delegate == null) {
      return null;
    } else {
      return delegate.getObject(columnIndex);
    }
  }

  /**
   * Retrieves the value of a column at a row from the delegate.
   *
   * @param columnIndex Index of column to get.
   * @param rowNo       Row number.
   *
   * @return Value.
   *
   * @throws Exception If error occurs.
   */
  @Override
  public Object getValue(int columnIndex, int rowNo) throws Exception {
    if (delegate == null) {
      return null;
    } else {
      return delegate.getValue(columnIndex, rowNo);
    }
  }

  @Override
  public int getColumnCount() {

    if (delegate == null) {
      return 0;
    } else {
      return delegate.getColumnCount();
    }
  }


  @Override
  public int getPosition() throws Exception {

    return position;
  }

  @Override
  public void setListener(ResultListener eventListener) {
    if (delegate != null) {
      delegate.setListener(eventListener);
    }
  }
}
