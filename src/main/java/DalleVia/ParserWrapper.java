/*
 * Wraps a ScriptParser that is configured once in the constructor and is given this object as its
 * callback. Every callback it receives is forwarded to an optional listener. parse, parseTokens
 * and getParam pass requests to the parser and turn its checked DriverException into an unchecked
 * ParserException.
 */
package DalleVia;

public class ParserWrapper implements ParserCallback {

   public ParserWrapper() {
      this(null);
   }

   public ParserWrapper(ParserListener listener) {
      this(listener, null);
   }

   /**
    * owner defaults to this wrapper when null. configuring stays true while the settings are
    * applied and is reset afterwards. A DriverException from any setter is swallowed, and the
    * settings after it are left unapplied.
    */
   public ParserWrapper(ParserListener listener, Object owner) {
      this.listener = listener;

      try {
         this.parser = new ScriptParser(this, owner == null?this:owner);
         this.parser.configuring = true;
         this.parser.setStrict(false);
         this.parser.setStartLine(0);
         this.parser.setDelimiter("");
         this.parser.setDepth(0);
         this.parser.setTimeout(60);
      } catch (DriverException ignored) {
         ;
      }

      this.parser.configuring = false;
   }

   /**
    * Feeds the whole text as one request; whatever the parser reports arrives through the on*
    * methods below.
    */
   public void parse(String text) {
      try {
         this.parser.process(new ParseRequest(text));
      } catch (DriverException e) {
         throw new ParserException(e);
      }
   }

   /**
    * Same as parse, but passes a kind, name and value along with the text.
    */
   public void parseTokens(int kind, String text, String name, String value) {
      try {
         this.parser.process(new ParseRequest(kind, text, name, value));
      } catch (DriverException e) {
         throw new ParserException(e);
      }
   }

   public String getParam(String name) {
      try {
         return this.parser.getParameter(name);
      } catch (DriverException e) {
         throw new ParserException(e);
      }
   }

   /**
    * Each callback here forwards its arguments unchanged; with no listener the event is dropped.
    */
   @Override
   public void onToken(int code, String text) {
      if(this.listener != null) {
         this.listener.onToken(code, text);
      }

   }

   @Override
   public void onName(String name, int code, String text) {
      if(this.listener != null) {
         this.listener.onName(name, code, text);
      }

   }

   @Override
   public void onValue(int code, String text) {
      if(this.listener != null) {
         this.listener.onValue(code, text);
      }

   }

   @Override
   public void onError(int code, String text) {
      if(this.listener != null) {
         this.listener.onError(code, text);
      }

   }

   @Override
   public void onNumber(String text, int number) {
      if(this.listener != null) {
         this.listener.onNumber(text, number);
      }

   }

   @Override
   public void onPair(int code, String first, String second) {
      if(this.listener != null) {
         this.listener.onPair(code, first, second);
      }

   }

   @Override
   public void onColumnList(String table, int tableCode, String column, int columnCode, String type, int[] sizes) {
      if(this.listener != null) {
         this.listener.onColumnList(table, tableCode, column, columnCode, type, sizes);
      }

   }

   @Override
   public void onColumn(String table, int tableCode, String column, int columnCode, String type) {
      if(this.listener != null) {
         this.listener.onColumn(table, tableCode, column, columnCode, type);
      }

   }

   @Override
   public void onColumnRange(String table, int tableCode, String column, int columnCode, String type, int start, int end) {
      if(this.listener != null) {
         this.listener.onColumnRange(table, tableCode, column, columnCode, type, start, end);
      }

   }

   @Override
   public void onBytes(byte[] data, String first, String second, String third, boolean[] flags) {
      if(this.listener != null) {
         this.listener.onBytes(data, first, second, third, flags);
      }

   }

   @Override
   public void onText(String text) {
      if(this.listener != null) {
         this.listener.onText(text);
      }

   }

   private ScriptParser parser = null;
   private ParserListener listener = null;
}
