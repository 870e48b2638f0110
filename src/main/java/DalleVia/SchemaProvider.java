/*
 * Exposes schema listing and lookup from an arbitrary object through reflection. On first use
 * ensureLoaded binds the object's listSchemas and getSchema(String) methods to slots 0 and 1, and
 * each call then invokes by slot. listSchemas never throws and falls back to an empty list, while
 * getSchema rethrows after an optional warning.
 */
package DalleVia;

import java.util.ArrayList;
import java.util.List;

public class SchemaProvider extends ReflectionProxy implements SchemaSource {

  /**
   * Double-checked flag guarding the one-time method binding; the flag is set only after binding
   * succeeds, so a failed bind is retried.
   */
  private volatile Boolean initialized = false;
  private Object initLock = new Object();

  private TraceLogger logger;

  public SchemaProvider (Object classInstance) {
    super(classInstance,2);
  }

  @Override
  public List<String> listSchemas() {
    List<String> result = new ArrayList<>();
    try {
      ensureLoaded();
      Object res = invoke(LIST_SCHEMAS, new Object[]{});
      // A result that is not a list yields an empty list; a list is copied without checking its
      // element types.
      if (res instanceof List<?>) {
        result = new ArrayList<>((List<String>)res);
      }
    }catch (Exception e){
      if(logger != null){
        logger.log(3,
                TraceCategory.METADATA.forOperation("ListSchemas"),
                MessageFormatter.format("Warning: {0}", new Object[]{StringUtil.describe(e)}));
      }
      result = new ArrayList<>();
    }

    return result;
  }

  @Override
  public String getSchema(String catalog) throws Exception {
    String schema = null;
    try {
      ensureLoaded();
      // Failures are logged when a logger is set and then rethrown.
      schema = (String)invoke(GET_SCHEMA, new Object [] {catalog});
    }catch (Exception e){
      if(logger != null){
        logger.log(3,
                TraceCategory.METADATA.forOperation("GetSchema"),
                MessageFormatter.format("Warning: {0}", new Object[]{StringUtil.describe(e)}));
      }
      throw e;
    }

    return schema;
  }

  /**
   * Slot numbers shared by bindMethod and invoke; both must use the same constant for a given
   * method.
   */
  private final static int LIST_SCHEMAS = 0;
  private final static int GET_SCHEMA   = 1;

  private void ensureLoaded()
          throws Exception {
    if (initialized) {
      return;
    }

    synchronized (initLock) {
      if (initialized) {
        return;
      }

      bindMethod(LIST_SCHEMAS, "listSchemas", new Class[] {});
      bindMethod(GET_SCHEMA, "getSchema", new Class[] {String.class});
      initialized = true;
    }
  }
}
