/*
 * Adapts a NumberValueCast to ValueCast: null passes through, options are ignored, and any
 * conversion exception becomes a TdsIoException carrying only its message.
 */
package DalleVia;

class NumberValueCastAdapter implements ValueCast {

  private NumberValueCast delegate;


  public NumberValueCastAdapter(NumberValueCast numberValueCast) {

    this.delegate = numberValueCast;
  }



  @Override
  public Object cast(Object value, ConnectionOptions2 options)
      throws Exception {

    if (value == null) {
      return null;
    }

    try {
      return delegate.convert(value);
    } catch (Exception e) {
      throw new TdsIoException("NumberValueCast", e.getMessage());
    }
  }
}
