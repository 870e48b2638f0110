/*
 * Mutable holder of a result value with its column and parameter descriptors; only the cacheable
 * flag is fixed at construction. Getters return the stored references themselves, and each is null
 * until set.
 */
package DalleVia;

public final class ResultHolder
{

  private final boolean cacheable;
  
  private Object value;
  private ColumnDescriptor[] columns;
  private ParameterDescriptor[] parameters;

  public ResultHolder(boolean isCacheable)
  {
    cacheable = isCacheable;
  }
  
  public void setValue(Object value)
  {
    this.value = value;
  }
  
  public Object getValue()
  {
    return value;
  }
  
  public boolean isCacheable()
  {
    return cacheable;
  }

  public void setColumns(ColumnDescriptor[] columns)
  {
    this.columns = columns;
  }

  public ColumnDescriptor[] getColumns() throws Exception
  {
    return columns;
  }

  public void setParameters(ParameterDescriptor[] parms)
  {
    parameters = parms;
  }

  public ParameterDescriptor[] getParameters() throws Exception
  {
    return parameters;
  }
}
