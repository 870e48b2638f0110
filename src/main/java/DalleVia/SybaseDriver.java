/*
 * Registers a JDBC driver for Sybase URLs, with or without a leading product-name segment, and
 * turns such URLs into connections. connect takes the connection string after the prefix and
 * merges it with the caller's Properties and with defaults from a property-definition reader into
 * one table of lowercase keys. It hands that table to ConnectionSettings.createConfig and builds
 * the Sybase connection from the result. getPropertyInfo describes the settable properties, either
 * straight from a product's definition reader or from a fixed list whose values come from the URL,
 * then the caller's Properties, then built-in defaults. acceptsURL, connect and getPropertyInfo
 * match product prefixes the same way, starting at index 1 of the shared name array.
 */
package DalleVia;

import cdata.jdbc.sybase.SybaseConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Loading the class registers one instance with DriverManager. There are no instance fields; the
 * only shared mutable state is the static runtimeKey, so that one instance serves every URL it
 * accepts.
 */
public class SybaseDriver extends BaseDriver implements Driver {
	/**
	 * Holds the same array object as ProductDefinitions.names, not a copy, so the prefix loops
	 * here read that array's current contents. Every loop over it starts at index 1, so element 0
	 * is never tried as a URL prefix.
	 */
	private static final String[] productNames = ProductDefinitions.names;
	/**
	 * When non-null, connect uses it as the rtk value for any connection whose merged properties
	 * have no rtk or an empty one. A value from the URL or the caller's Properties takes
	 * precedence, and getPropertyInfo does not read this field.
	 */
	public static String runtimeKey;
	
	// DriverManager takes only drivers that register themselves when their class loads.
	static {
		try {
			// This registered instance is the one DriverManager later asks through acceptsURL and
			// connect when a caller requests a connection.
			DriverManager.registerDriver(new SybaseDriver());
		} catch (SQLException e) {
			// A registration failure becomes a class initialization failure, so loading the class
			// fails outright instead of leaving a driver class that DriverManager does not know
			// about.
			throw new ExceptionInInitializerError(e);
		}
	}
	
	/**
	 * Sets up nothing of its own; the base class constructor runs implicitly, and all later work
	 * reads its inputs from the arguments and the static fields.
	 */
	public SybaseDriver() throws SQLException {
	}
	
	@Override
	public boolean acceptsURL(String url) throws SQLException {
		// The system property is read on every call, so changing it takes effect without reloading
		// the class. When it is true, the bare jdbc:sybase: prefix is refused while the longer
		// vendor-qualified prefix and all product-qualified forms are still accepted.
		boolean isCDataPrefixOnly = Boolean.parseBoolean(StringUtil.getSystemProperty("cdata.jdbc.useCDataPrefixOnly", "false"));
		
		// Null and empty URLs are rejected before toLowerCase is reached, so those inputs return
		// false instead of failing on the null.
		if (url == null || url.isEmpty()) {
			return false;
		}
		
		// Lower-casing the whole URL makes every prefix test case-insensitive, so
		// JDBC:Sybase:Server=h matches the plain prefix just as jdbc:sybase:Server=h does.
		String protocol = url.toLowerCase();
		if (protocol.startsWith("jdbc:cdata:sybase:")
		|| (!isCDataPrefixOnly && protocol.startsWith("jdbc:sybase:"))) {
			return true;
		}
		
		// A product-qualified URL is productNames[i], a colon, then either prefix. Both prefixes
		// are accepted here whatever the prefix-only setting says, because that flag is only
		// checked for the unqualified plain prefix above.
		for (int i = 1; i < productNames.length; i++) {
			String productPrefix = productNames[i] + ":";
			
			if (protocol.startsWith(productPrefix + "jdbc:cdata:sybase:")
			|| protocol.startsWith(productPrefix + "jdbc:sybase:")) {
				return true;
			}
		}
		
		// Any other URL, including those meant for other databases, returns false so DriverManager
		// moves on to its next registered driver.
		return false;
	}
	
	/**
	 * Builds a new list on each call, so callers may change it without affecting later calls.
	 * Every name is already lowercase with no spaces or underscores, the form keys take after
	 * sanitizing in connect. connect adds them to the set of known keys and copies each one from
	 * the caller's Properties with no default.
	 */
	private static ArrayList<String> getExtendedPropertyNames() {
		ArrayList<String> names = new ArrayList<String>();
		
		names.add("allownormalizebitasbool");
		names.add("allowreadonlycolumnsinupdate");
		names.add("appendzerosuffixtodecimal");
		names.add("booleanasbit");
		names.add("booleancolumnsize");
		names.add("cachecommandtimeout");
		names.add("cachedbhaspoolingenabled");
		names.add("cacheoptions");
		names.add("cachestatusconnection");
		names.add("cachestatusprovider");
		names.add("cachetransactionsize");
		names.add("checkpromptmode");
		names.add("class");
		names.add("clientculture");
		names.add("connecttimeout");
		names.add("contentbidiformatstr");
		names.add("convertdatetimetogmt");
		names.add("culture");
		names.add("customizeddefaultcatalogname");
		names.add("customizeddefaultschemaname");
		names.add("customizedlog");
		names.add("datestringformat");
		names.add("datetimestringformat");
		names.add("dbtable");
		names.add("decimalroundingmode");
		names.add("defaultbinarysize");
		names.add("defaultcolumnsize");
		names.add("defaultdecimalprecision");
		names.add("defaultdecimalscale");
		names.add("defaultlongvarcharcolumnsize");
		names.add("defaulttimestampscale");
		names.add("disabletelemetry");
		names.add("driver");
		names.add("driverconfigonly");
		names.add("emptydatevalue");
		names.add("enabledscripttypes");
		names.add("enableexecspschemaonlyquery");
		names.add("enableloosecriteriaevaluation");
		names.add("enablemultipesyncs");
		names.add("enablepowerbicriteriamodifier");
		names.add("encalgo");
		names.add("enciv");
		names.add("enckey");
		names.add("enckeylen");
		names.add("excludeembeddedschemas");
		names.add("executestoredprocforschema");
		names.add("fetchsize");
		names.add("hideconnectionstringinlog");
		names.add("hidecustomerdatainexceptions");
		names.add("hideproperties");
		names.add("identifierquotestring");
		names.add("ignoretypeerrors");
		names.add("ignoretypes");
		names.add("includespresultcolumns");
		names.add("includesynonyms");
		names.add("invariantdecimalstring");
		names.add("jar");
		names.add("javatruststorepassword");
		names.add("javatruststorepath");
		names.add("javatruststoreprovider");
		names.add("javatruststoretype");
		names.add("jdbcdriverclassname");
		names.add("jdbcurl");
		names.add("logprefix");
		names.add("maxbinarysize");
		names.add("maxkeycolumnsize");
		names.add("maxprecision");
		names.add("maxthreads");
		names.add("metadatabidiformatstr");
		names.add("metadatasources");
		names.add("minimumdatetime");
		names.add("oauthencryptkey");
		names.add("odadriverclass");
		names.add("odajndiname");
		names.add("odapassword");
		names.add("odapropertyconfigid");
		names.add("odaurl");
		names.add("odauser");
		names.add("oemkey");
		names.add("platformsslvalidatormode");
		names.add("pli");
		names.add("preferreddateformats");
		names.add("preferredtimeformats");
		names.add("preloaddatalocation");
		names.add("prompt");
		names.add("providerpermissions");
		names.add("pwd");
		names.add("query");
		names.add("querycache");
		names.add("queryenginemode");
		names.add("refreshmetadataonschemadiscovery");
		names.add("remarksreporting");
		names.add("replaceinvaliddateswithnull");
		names.add("replaceinvalidvalueswithnull");
		names.add("replicateignoredeletederrors");
		names.add("replicateinterval");
		names.add("replicatestartdate");
		names.add("reportmetadataexceptions");
		names.add("returncatalog");
		names.add("returnschema");
		names.add("returnviewsastables");
		names.add("rowsetbuffer");
		names.add("schemacacheduration");
		names.add("selectmethod");
		// The dot survives the key sanitizing in connect, which removes only spaces and
		// underscores, so a caller must pass this key with its dot for it to be recognised or
		// copied.
		names.add("serialization.format");
		names.add("setbigstringtryclob");
		names.add("sqldbmsname");
		names.add("sslcert");
		names.add("sslenabledprotocols");
		names.add("supportaccesslinkedmode");
		names.add("supportenhancedsql");
		names.add("supportnativedatatype");
		names.add("supportscatalogsintabledefinitions");
		names.add("supportsschemasintabledefinitions");
		names.add("testpooledconnection");
		names.add("throwskeynotfound");
		names.add("timestringformat");
		names.add("transactionasbatch");
		names.add("treatsingleblankasemptystring");
		names.add("uid");
		names.add("url");
		names.add("usecacheinaccesslinkedmode");
		names.add("usecolumnlabelascolumnname");
		names.add("useinternalsecurityapi");
		names.add("useplatformsslvalidator");
		names.add("userid");
		names.add("username");
		names.add("validatestoredprocedureparameters");
		names.add("webservertimeout");
		
		return names;
	}
	
	/**
	 * Follows the JDBC contract: a URL this driver does not take yields null rather than an
	 * exception, letting DriverManager try the next driver. The acceptsURL check also means url is
	 * non-null for every string operation below.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
          return null;
        } 
		
		// Holds lowercase keys without spaces or underscores. In strict mode each incoming key,
		// from the Properties or from the connection string, is passed with this set to
		// checkKnownProperty; keys beginning with _persist_ skip that call.
		HashSet<String> knownProperties = new HashSet<String>();	
		knownProperties.add("alternateservers");
		knownProperties.add("authscheme");
		knownProperties.add("batchsize");
		knownProperties.add("browsableschemas");
		knownProperties.add("charset");
		knownProperties.add("connectionlifetime");
		knownProperties.add("connectonopen");
		knownProperties.add("database");
		knownProperties.add("encryptpassword");
		knownProperties.add("firewallautodetect");
		knownProperties.add("firewallpassword");
		knownProperties.add("firewallport");
		knownProperties.add("firewallserver");
		knownProperties.add("firewalltype");
		knownProperties.add("firewalluser");
		knownProperties.add("ignoregroupnumber");
		knownProperties.add("kerberoskdc");
		knownProperties.add("kerberoskeytabfile");
		knownProperties.add("kerberosrealm");
		knownProperties.add("kerberosservicekdc");
		knownProperties.add("kerberosservicerealm");
		knownProperties.add("kerberosspn");
		knownProperties.add("kerberosticketcache");
		knownProperties.add("kerberosuser");
		knownProperties.add("location");
		knownProperties.add("logfile");
		knownProperties.add("logmodules");
		knownProperties.add("maxlogfilecount");
		knownProperties.add("maxlogfilesize");
		knownProperties.add("maxrows");
		knownProperties.add("maxtdspacketsize");
		knownProperties.add("other");
		knownProperties.add("password");
		knownProperties.add("poolidletimeout");
		knownProperties.add("poolmaxsize");
		knownProperties.add("poolminsize");
		knownProperties.add("poolwaittime");
		knownProperties.add("port");
		knownProperties.add("querypassthrough");
		knownProperties.add("readonly");
		knownProperties.add("rtk");
		knownProperties.add("server");
		knownProperties.add("sslclientcert");
		knownProperties.add("sslclientcertpassword");
		knownProperties.add("sslclientcertsubject");
		knownProperties.add("sslclientcerttype");
		knownProperties.add("sslservercert");
		knownProperties.add("switchmode");
		knownProperties.add("switchstrategy");
		knownProperties.add("tables");
		knownProperties.add("textsize");
		knownProperties.add("timeout");
		knownProperties.add("useconnectionpooling");
		knownProperties.add("user");
		knownProperties.add("usessl");
		knownProperties.add("verbosity");
		knownProperties.add("views");
				
		// The same list is used twice: here to widen the known-key set, and further down to copy
		// extended values from the caller's Properties into the merged table.
		ArrayList<String> extendedPropertyNames = getExtendedPropertyNames();
		for (String propertyName : extendedPropertyNames) {
			knownProperties.add(propertyName);
		}
          
		// Stays null unless a product-qualified prefix matches below. A null here later selects
		// the generic jdbc definitions and restricts copying to enabled entries.
		PropertyDefinitionReader defaultPropertyDefinitionReader = null;
		// If no branch below assigns it, the connection string stays empty. That happens for a URL
		// that is exactly one of the bare prefixes, such as jdbc:sybase: with nothing after it,
		// which acceptsURL still accepts.
		String connStr = "";
		boolean setDriverConfig = false;
		
		// This test must come before the next one, because every config URL also starts with the
		// shorter vendor-qualified prefix. In the other order, the text config: would be left at
		// the front of the connection string and parsed as part of it.
		if (url.toLowerCase().startsWith("jdbc:cdata:sybase:config:")) {
			// The substring is taken from the original url, not the lowercased copy, so
			// connection-string values keep their case; only the prefix tests are
			// case-insensitive.
			connStr = url.substring("jdbc:cdata:sybase:config:".length());
			setDriverConfig = true;
		}
		else if (url.toLowerCase().startsWith("jdbc:cdata:sybase:") && url.length() > "jdbc:cdata:sybase:".length()) {
			connStr = url.substring("jdbc:cdata:sybase:".length());
		}
		else if (url.toLowerCase().startsWith("jdbc:sybase:") && url.length() > "jdbc:sybase:".length()) {
			// Example: jdbc:sybase:Server=MyHost;Port=5000 gives the connection string
			// Server=MyHost;Port=5000, case preserved.
			connStr = url.substring("jdbc:sybase:".length());
		}
		else {
			String suburl = url.toLowerCase();
			// Same walk as in acceptsURL, but here the first matching product also supplies its
			// own definition reader, and the loop stops there.
			for (int i = 1; i < productNames.length; i++) {
				String productPrefix = productNames[i] + ":";
				
				String plainURLPrefix = productPrefix + "jdbc:sybase:";
				String cdataURLPrefix = productPrefix + "jdbc:cdata:sybase:";
				
				// A product prefix followed by jdbc:sybase: and one followed by jdbc:cdata:sybase:
				// differ at the character after jdbc:, so at most one of the two tests can match a
				// given URL and their order changes nothing.
				if (suburl.startsWith(plainURLPrefix)) {
					connStr = url.substring(plainURLPrefix.length());
					// If forProduct returns null here, the code further down treats it exactly as
					// if no product had matched and falls back to the generic definitions.
					defaultPropertyDefinitionReader = ProductDefinitions.forProduct(productNames[i]);
					break;
				}
				
				if (suburl.startsWith(cdataURLPrefix)) {
					connStr = url.substring(cdataURLPrefix.length());
					defaultPropertyDefinitionReader = ProductDefinitions.forProduct(productNames[i]);
					break;
				}
			}
		}

		// Strict mode is the default: every non-_persist_ key is passed to checkKnownProperty
		// unless the marker below is present.
		boolean isStrict = true;
		
		String checkString = "novalidation:";
		// The marker is matched case-sensitively and only directly after the URL prefix. Example:
		// jdbc:sybase:novalidation:Server=h;X=1 leaves Server=h;X=1 with key checks off, while a
		// connection string starting NoValidation: keeps that text and stays strict.
		if (connStr.startsWith(checkString)) {
			isStrict = false;
			connStr = connStr.substring(checkString.length());
		}
		
		// Sanitized copy of the caller's Properties. It is the source that copyProperty reads
		// from, and it is also what handler.init receives; the connection string never changes it.
		Properties props = new Properties();
				
		// The merged table passed to createConfig. It is filled first from the Properties and the
		// definition defaults, then overwritten key by key from the connection string, so a URL
		// value beats a Properties value, which beats a definition default.
		Hashtable connStrProps = new Hashtable();
		// Receives only values actually given, from the caller's Properties or from the URL, and
		// never the definition defaults copied into connStrProps.
		Hashtable origIgnoredConnStrProps = new Hashtable();
		
		// findConfig is asked with the whole connection string. A non-null result means the
		// caller's Properties and every definition default are skipped entirely, so props stays
		// empty and only the URL's own values reach the merged table.
		boolean isSavedConfigSpecified = ConnectionSettings.getInstance().findConfig(connStr) != null;
		
		if (!isSavedConfigSpecified) {
			// the passed properties and definition defaults only apply when no saved config is named
			for (Iterator iter = info.keySet().iterator(); iter.hasNext();) {
				String propName = (String)iter.next();
				// Example: keys Max Rows and Max_Rows both become maxrows. When two caller keys
				// sanitize to the same name, the one iterated later wins, and Hashtable iteration
				// order is not defined.
				String sanitizedKey = propName.replace(" ", "").toLowerCase();
				
				// The prefix test runs on the lowercased key, so _Persist_Token becomes
				// _persist_token and keeps its underscores, and such keys are never passed to
				// checkKnownProperty.
				if (!sanitizedKey.startsWith("_persist_")) {
					sanitizedKey = sanitizedKey.replace("_", "");
				
					if (isStrict) {
						checkKnownProperty(knownProperties, sanitizedKey.toLowerCase());
					}
				}
				
				// Properties is a Hashtable and rejects null values, so the value stored here is
				// non-null, and putProperty's toString call below always has an object to work on.
				props.put(sanitizedKey, info.get(propName));
				origIgnoredConnStrProps.put(sanitizedKey, info.get(propName));
				
				// With a product reader, every caller value goes straight into the merged table,
				// including keys the product's definitions do not list. Without one, caller values
				// reach the table only through the two copy loops below.
				if (defaultPropertyDefinitionReader != null) {
					putProperty(connStrProps, sanitizedKey, props.get(sanitizedKey));
				}
			}
			
			// True when a product-specific reader was found; it lets every definition of that
			// product be copied, enabled or not.
			boolean isMatch = true;
			String product = "jdbc";
			
			if (defaultPropertyDefinitionReader == null) {
				// Falls back to the generic jdbc definitions, and clears isMatch so that only
				// enabled entries among them are copied.
				defaultPropertyDefinitionReader = ProductDefinitions.forProduct(product);
				isMatch = false;
			}
			
			if (defaultPropertyDefinitionReader == null) {
				// This is thrown before the try block, so it reaches the caller as this exact
				// SQLException rather than through toSQLException.
				throw new SQLException("No property definitions found for product: " + product);
			}
			
			// without a product-specific reader only enabled definitions are copied
			while (defaultPropertyDefinitionReader.hasNext()) {
				// Column 0 is used as the property name and column 3 as its default. The
				// lowercased name is looked up in props, so a caller value replaces the default.
				// The loop relies on hasNext to step to each definition in turn, because nothing
				// else here advances the reader.
				if (isMatch || defaultPropertyDefinitionReader.isEnabled()) {
					copyProperty(connStrProps, defaultPropertyDefinitionReader.get(0), props, defaultPropertyDefinitionReader.get(0).toLowerCase(), defaultPropertyDefinitionReader.get(3));
				}
			}
			
			// copy the extended properties as well
			
			for (String propertyName : extendedPropertyNames) {
				// A null default means an extended name lands in the merged table only when the
				// caller gave it; otherwise that key stays absent.
				copyProperty(connStrProps, propertyName, props, propertyName.toLowerCase(), null);
			}
		}
		
		try {
			// Decoding happens before parsing, and the decoded text, not the raw connection
			// string, is what createConfig later receives.
			String decodedConnStr = ConnectionUtil.decode(connStr);
				
			// The parsed table is separate from connStrProps. Its keys go through the same
			// sanitizing and strict checking as the caller's keys before they are merged in.
			Hashtable connStrPropsRead = ConnectionStringParser.parse(decodedConnStr);
			
			for (Enumeration it = connStrPropsRead.keys(); it.hasMoreElements();) {
				String propName = (String)it.nextElement();
				String propValue = (String)connStrPropsRead.get(propName);
				// Connection-string values are trimmed, so Server= h gives h. Caller Property
				// values above are stored untrimmed.
				propValue = propValue.trim();
				
				String sanitizedKey = propName.replace(" ", "").toLowerCase();
				
				if (!sanitizedKey.startsWith("_persist_")) {
					sanitizedKey = sanitizedKey.replace("_", "");
				
					if (isStrict) {
						checkKnownProperty(knownProperties, sanitizedKey.toLowerCase());
					}
				}
				// put replaces any value for the same key that came from the Properties or from a
				// default, which is what gives the URL the last word.
				connStrProps.put(sanitizedKey, propValue);
				origIgnoredConnStrProps.put(sanitizedKey, propValue);
			}
			
			if (runtimeKey != null) {
				// An rtk from the URL or the Properties is kept. runtimeKey only fills one that is
				// absent or whose text is empty.
				if (connStrProps.get("rtk") == null || connStrProps.get("rtk").toString().isEmpty()) {
					connStrProps.put("rtk", runtimeKey);
				}
			}
			
			if (setDriverConfig) {
				// Lowercased to driverconfigonly to match the sanitized key form, the same name
				// listed among the extended names. A config URL forces it to true over any value
				// the caller or the URL gave.
				connStrProps.put("DriverConfigOnly".toLowerCase(), "true");				
			}
			
			// The label, the decoded string and both tables go to createConfig. Its result is cast
			// to ConnectionConfig, so any other type surfaces as a ClassCastException that the
			// catch below turns into an SQLException.
			ConnectionConfig cfg = (ConnectionConfig)ConnectionSettings.getInstance().createConfig("JDBC Driver", decodedConnStr, connStrProps, origIgnoredConnStrProps);
			
			SybaseConnection c = new SybaseConnection(cfg);
			
			// The handler obtained by wrapping c receives this driver, the sanitized caller
			// Properties and the original URL before c itself is returned to the caller.
			ConnectionHandler handler = (ConnectionHandler) ConnectionUtil.wrap(c);
			handler.init(this, props);
			handler.setUrl(url);
			
			return c;
		}
		catch (Exception e) {
			// Every failure from decoding onward, including an SQLException thrown inside the
			// block, passes through toSQLException, so callers only ever see SQLException from
			// this part.
			throw ConnectionUtil.toSQLException(e);
		}
	}

	@Override
	public int getMajorVersion() {
		// Together with getMinorVersion this reports the driver version as 26.0.
		return 26;
	}
	
	@Override
	public int getMinorVersion() {
		return 0;
	}
	
	/**
	 * Describes the properties that can be set for a URL, as DriverPropertyInfo entries in a fixed
	 * order. Product-qualified URLs are answered from that product's definition reader. Any other
	 * URL gets a fixed list whose values come from the parsed connection string first, then from
	 * info under the lowercase key, then from the built-in default.
	 */
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		// A null Properties is replaced by an empty one, so every getProperty call below can
		// supply its default without a null check.
		if (info == null) {
			info = new Properties();
		}
		
		String connStr = "";
		if (url.toLowerCase().startsWith("jdbc:cdata:sybase:") && url.length() > "jdbc:cdata:sybase:".length()) {
			connStr = url.substring("jdbc:cdata:sybase:".length());
		}
		else if (url.toLowerCase().startsWith("jdbc:sybase:") && url.length() > "jdbc:sybase:".length()) {
			connStr = url.substring("jdbc:sybase:".length());
		}
		else {
			// A product-qualified URL returns that product's definitions at once, so neither the
			// caller's Properties nor the URL's connection string affects the result in that case.
			String suburl = url.toLowerCase();
			for (int i = 1; i < productNames.length; i++) {
				String productPrefix = productNames[i] + ":";
				
				String plainURLPrefix = productPrefix + "jdbc:sybase:";
				String cdataURLPrefix = productPrefix + "jdbc:cdata:sybase:";
				
				if (suburl.startsWith(plainURLPrefix) || suburl.startsWith(cdataURLPrefix)) {
					return buildPropertyInfo(ProductDefinitions.forProduct(productNames[i]));
				}
			}
		}
		
		Hashtable connStrProps = new Hashtable();
		// The connection string is parsed when the URL starts with one of the prefixes, in any
		// case. Otherwise connStrProps stays empty and every entry shows its default.
		if (url != null && (url.toLowerCase().startsWith("jdbc:sybase:") || url.toLowerCase().startsWith("jdbc:cdata:sybase:"))) {
			try {
				String decodedConnStr = ConnectionUtil.decode(connStr);
				connStrProps = ConnectionStringParser.parse(decodedConnStr);
			}
			catch (Exception e) {
				throw ConnectionUtil.toSQLException(e);
			}
		}
		
		// Maps each sanitized key to an entry holding the URL's spelling of the key and its
		// trimmed value. The blocks below replace its name, description, required flag and
		// choices, keeping only the value.
		Hashtable props = new Hashtable();
		for (Enumeration it = connStrProps.keys(); it.hasMoreElements();) {
			String propName = (String)it.nextElement();
			String propValue = (String)connStrProps.get(propName);
			propValue = propValue.trim();
			// Keys are lower-cased with spaces removed, as connect() does, so a URL value replaces
			// the default whatever the case of its key.
			props.put(propName.replace(" ", "").toLowerCase(), new PropertyEntry(propName, propValue, false, null, null));
		}
		
		// Each block below follows one pattern: the default comes from info under the lowercase
		// key, else a fixed string; a URL entry for the key is reused with its value kept,
		// otherwise a new entry carries the default. The order of the adds is the order of the
		// returned array.
		List<PropertyEntry> displayProps = new ArrayList<PropertyEntry>();
		String displayName = "";
		Object oProp = null;
		boolean isExistingProp = false;
		// info is read only under the lowercase key, and getProperty is case-sensitive, so a
		// caller entry named AuthScheme is not seen here and the default Password is shown.
		String sDefault = info.getProperty("authscheme","Password").toString();
		// Splitting gives two choices, so they are kept. For entries with no fixed choices,
		// splitting the empty string gives a one-element array holding an empty string, which the
		// length test below turns into null.
		String[] choices = "Password,Kerberos".split(",");
		String description = "The scheme used for authentication. Accepted entries are Password, Kerberos.";
		boolean isRequired = false;
		displayName = "AuthScheme";
		isExistingProp = props.containsKey("authscheme");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("authscheme");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			// A length of 1 is read as no choices, so the single empty string from splitting ""
			// becomes null, which DriverPropertyInfo uses for a free-form value.
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			// A new entry takes the default, so the shown value is the URL's if present, then the
			// one from info, then Password.
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("server","").toString();
		choices = "".split(",");
		description = "The name of the server running Sybase Database.";
		// Server, Port, Database, User and Password are the only entries here marked required;
		// every other entry in this list is optional.
		isRequired = true;
		displayName = "Server";
		isExistingProp = props.containsKey("server");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("server");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		// Example: jdbc:sybase:Port=6000 shows 6000; without it, an info entry port=7000 shows
		// 7000; otherwise the value shown is 5000.
		sDefault = info.getProperty("port","5000").toString();
		choices = "".split(",");
		description = "The port of the Sybase database.";
		isRequired = true;
		displayName = "Port";
		isExistingProp = props.containsKey("port");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("port");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("database","").toString();
		choices = "".split(",");
		description = "The name of the Sybase database.";
		isRequired = true;
		displayName = "Database";
		isExistingProp = props.containsKey("database");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("database");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("user","").toString();
		choices = "".split(",");
		description = "Specifies the authenticating user's user ID.";
		isRequired = true;
		displayName = "User";
		isExistingProp = props.containsKey("user");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("user");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("password","").toString();
		choices = "".split(",");
		description = "Specifies the authenticating user's password.";
		isRequired = true;
		displayName = "Password";
		isExistingProp = props.containsKey("password");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("password");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("charset","").toString();
		choices = "".split(",");
		description = "Chaeset name to communicate with server.";
		isRequired = false;
		displayName = "Charset";
		isExistingProp = props.containsKey("charset");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("charset");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		// Boolean defaults are plain strings shown exactly as written, so their case differs from
		// entry to entry, such as false here and False elsewhere.
		sDefault = info.getProperty("usessl","false").toString();
		choices = "".split(",");
		description = "This field sets whether SSL is enabled.";
		isRequired = false;
		displayName = "UseSSL";
		isExistingProp = props.containsKey("usessl");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("usessl");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("alternateservers","").toString();
		choices = "".split(",");
		description = "Specifies other servers that can be used in addition to the one already configured using Server and Port.";
		isRequired = false;
		displayName = "AlternateServers";
		isExistingProp = props.containsKey("alternateservers");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("alternateservers");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("kerberoskdc","").toString();
		choices = "".split(",");
		description = "Identifies the Kerberos Key Distribution Center (KDC) service used to authenticate the user. (SPNEGO or Windows authentication only).";
		isRequired = false;
		displayName = "KerberosKDC";
		isExistingProp = props.containsKey("kerberoskdc");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("kerberoskdc");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("kerberosrealm","").toString();
		choices = "".split(",");
		description = "Identifies the Kerberos Realm used to authenticate the user.";
		isRequired = false;
		displayName = "KerberosRealm";
		isExistingProp = props.containsKey("kerberosrealm");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("kerberosrealm");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("kerberosspn","").toString();
		choices = "".split(",");
		description = "Identifies the service principal name (SPN) for the Kerberos Domain Controller.";
		isRequired = false;
		displayName = "KerberosSPN";
		isExistingProp = props.containsKey("kerberosspn");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("kerberosspn");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("kerberosuser","").toString();
		choices = "".split(",");
		description = "Confirms the principal name for the Kerberos Domain Controller, which uses the format host/user@realm.";
		isRequired = false;
		displayName = "KerberosUser";
		isExistingProp = props.containsKey("kerberosuser");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("kerberosuser");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("kerberoskeytabfile","").toString();
		choices = "".split(",");
		description = "Identifies the Keytab file containing your pairs of Kerberos principals and encrypted keys.";
		isRequired = false;
		displayName = "KerberosKeytabFile";
		isExistingProp = props.containsKey("kerberoskeytabfile");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("kerberoskeytabfile");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("kerberosservicerealm","").toString();
		choices = "".split(",");
		description = "Identifies the service's Kerberos realm. (Cross-realm authentication only).";
		isRequired = false;
		displayName = "KerberosServiceRealm";
		isExistingProp = props.containsKey("kerberosservicerealm");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("kerberosservicerealm");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("kerberosservicekdc","").toString();
		choices = "".split(",");
		description = "Identifies the service's Kerberos Key Distribution Center (KDC).";
		isRequired = false;
		displayName = "KerberosServiceKDC";
		isExistingProp = props.containsKey("kerberosservicekdc");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("kerberosservicekdc");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("kerberosticketcache","").toString();
		choices = "".split(",");
		description = "Specifies the full file path to an MIT Kerberos credential cache file.";
		isRequired = false;
		displayName = "KerberosTicketCache";
		isExistingProp = props.containsKey("kerberosticketcache");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("kerberosticketcache");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("sslclientcert","").toString();
		choices = "".split(",");
		description = "Specifies the TLS/SSL client certificate store for SSL Client Authentication (2-way SSL). This property works in conjunction with other SSL-related properties to establish a secure connection.";
		isRequired = false;
		displayName = "SSLClientCert";
		isExistingProp = props.containsKey("sslclientcert");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("sslclientcert");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("sslclientcerttype","USER").toString();
		// The choices are offered to tools but never checked against the value, so a URL value
		// outside this list is still reported as the current value.
		choices = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,BCFKSFILE,BCFKSBLOB".split(",");
		description = "Specifies the type of key store containing the TLS/SSL client certificate for SSL Client Authentication. Choose from a variety of key store formats depending on your platform and certificate source.";
		isRequired = false;
		displayName = "SSLClientCertType";
		isExistingProp = props.containsKey("sslclientcerttype");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("sslclientcerttype");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("sslclientcertpassword","").toString();
		choices = "".split(",");
		description = "Specifes the password required to access the TLS/SSL client certificate store. Use this property if the selected certificate store type requires a password for access.";
		isRequired = false;
		displayName = "SSLClientCertPassword";
		isExistingProp = props.containsKey("sslclientcertpassword");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("sslclientcertpassword");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		// The default * is shown as a literal value; nothing here interprets it.
		sDefault = info.getProperty("sslclientcertsubject","*").toString();
		choices = "".split(",");
		description = "Specifes the subject of the TLS/SSL client certificate to locate it in the certificate store.  Use a comma-separated list of distinguished name fields, such as CN=www.server.com, C=US. The wildcard * selects the first certificate in the store.";
		isRequired = false;
		displayName = "SSLClientCertSubject";
		isExistingProp = props.containsKey("sslclientcertsubject");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("sslclientcertsubject");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("sslservercert","").toString();
		choices = "".split(",");
		description = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
		isRequired = false;
		displayName = "SSLServerCert";
		isExistingProp = props.containsKey("sslservercert");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("sslservercert");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("firewallautodetect","False").toString();
		choices = "".split(",");
		description = "TBD.";
		isRequired = false;
		displayName = "FirewallAutoDetect";
		isExistingProp = props.containsKey("firewallautodetect");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("firewallautodetect");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("firewalltype","NONE").toString();
		// Four choices survive the length test; a URL value for this key keeps its own text even
		// if it matches none of them.
		choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
		description = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
		isRequired = false;
		displayName = "FirewallType";
		isExistingProp = props.containsKey("firewalltype");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("firewalltype");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("firewallserver","").toString();
		choices = "".split(",");
		description = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
		isRequired = false;
		displayName = "FirewallServer";
		isExistingProp = props.containsKey("firewallserver");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("firewallserver");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("firewallport","0").toString();
		choices = "".split(",");
		description = "Specifies the TCP port to be used for a proxy-based firewall.";
		isRequired = false;
		displayName = "FirewallPort";
		isExistingProp = props.containsKey("firewallport");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("firewallport");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("firewalluser","").toString();
		choices = "".split(",");
		description = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
		isRequired = false;
		displayName = "FirewallUser";
		isExistingProp = props.containsKey("firewalluser");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("firewalluser");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("firewallpassword","").toString();
		choices = "".split(",");
		description = "Specifies the password of the user account authenticating to a proxy-based firewall.";
		isRequired = false;
		displayName = "FirewallPassword";
		isExistingProp = props.containsKey("firewallpassword");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("firewallpassword");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("logfile","").toString();
		choices = "".split(",");
		description = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
		isRequired = false;
		displayName = "Logfile";
		isExistingProp = props.containsKey("logfile");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("logfile");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("verbosity","1").toString();
		choices = "".split(",");
		description = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
		isRequired = false;
		displayName = "Verbosity";
		isExistingProp = props.containsKey("verbosity");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("verbosity");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("logmodules","").toString();
		choices = "".split(",");
		description = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
		isRequired = false;
		displayName = "LogModules";
		isExistingProp = props.containsKey("logmodules");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("logmodules");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("maxlogfilesize","100MB").toString();
		choices = "".split(",");
		description = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
		isRequired = false;
		displayName = "MaxLogFileSize";
		isExistingProp = props.containsKey("maxlogfilesize");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("maxlogfilesize");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("maxlogfilecount","-1").toString();
		choices = "".split(",");
		description = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
		isRequired = false;
		displayName = "MaxLogFileCount";
		isExistingProp = props.containsKey("maxlogfilecount");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("maxlogfilecount");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		// The default is a literal Windows-style path with an environment variable reference; it
		// is reported as text and nothing here expands it.
		sDefault = info.getProperty("location","%APPDATA%\\ExampleVendor\\Sybase Data Provider\\Schema").toString();
		choices = "".split(",");
		description = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
		isRequired = false;
		displayName = "Location";
		isExistingProp = props.containsKey("location");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("location");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("browsableschemas","").toString();
		choices = "".split(",");
		description = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
		isRequired = false;
		displayName = "BrowsableSchemas";
		isExistingProp = props.containsKey("browsableschemas");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("browsableschemas");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("tables","").toString();
		choices = "".split(",");
		description = "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .";
		isRequired = false;
		displayName = "Tables";
		isExistingProp = props.containsKey("tables");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("tables");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("views","").toString();
		choices = "".split(",");
		description = "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .";
		isRequired = false;
		displayName = "Views";
		isExistingProp = props.containsKey("views");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("views");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("batchsize","0").toString();
		choices = "".split(",");
		description = "Specifies the maximum number of rows included in each batch submitted during batch operations.";
		isRequired = false;
		displayName = "BatchSize";
		isExistingProp = props.containsKey("batchsize");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("batchsize");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("connectionlifetime","0").toString();
		choices = "".split(",");
		description = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
		isRequired = false;
		displayName = "ConnectionLifeTime";
		isExistingProp = props.containsKey("connectionlifetime");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("connectionlifetime");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("connectonopen","False").toString();
		choices = "".split(",");
		description = "Specifies whether the provider establishes a connection to Sybase immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
		isRequired = false;
		displayName = "ConnectOnOpen";
		isExistingProp = props.containsKey("connectonopen");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("connectonopen");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("encryptpassword","false").toString();
		choices = "".split(",");
		description = "This field sets whether password encryption is enabled.";
		isRequired = false;
		displayName = "EncryptPassword";
		isExistingProp = props.containsKey("encryptpassword");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("encryptpassword");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("ignoregroupnumber","true").toString();
		choices = "".split(",");
		description = "Whether to return group number (like ';num') of procedure when list procedures.";
		isRequired = false;
		displayName = "IgnoreGroupNumber";
		isExistingProp = props.containsKey("ignoregroupnumber");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("ignoregroupnumber");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("maxrows","-1").toString();
		choices = "".split(",");
		description = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
		isRequired = false;
		displayName = "MaxRows";
		isExistingProp = props.containsKey("maxrows");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("maxrows");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("maxtdspacketsize","512").toString();
		choices = "".split(",");
		description = "The protocol sending and receiving buffer size. For the lower version, it's from 512 to 512. For the newer version, it's from 512 to 2048.";
		isRequired = false;
		displayName = "MaxTDSPacketSize";
		isExistingProp = props.containsKey("maxtdspacketsize");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("maxtdspacketsize");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("other","").toString();
		choices = "".split(",");
		description = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
		isRequired = false;
		displayName = "Other";
		isExistingProp = props.containsKey("other");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("other");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("poolidletimeout","60").toString();
		choices = "".split(",");
		description = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
		isRequired = false;
		displayName = "PoolIdleTimeout";
		isExistingProp = props.containsKey("poolidletimeout");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("poolidletimeout");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("poolmaxsize","100").toString();
		choices = "".split(",");
		description = "Specifies the maximum number of connections allowed in the connection pool.";
		isRequired = false;
		displayName = "PoolMaxSize";
		isExistingProp = props.containsKey("poolmaxsize");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("poolmaxsize");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("poolminsize","1").toString();
		choices = "".split(",");
		description = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
		isRequired = false;
		displayName = "PoolMinSize";
		isExistingProp = props.containsKey("poolminsize");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("poolminsize");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("poolwaittime","60").toString();
		choices = "".split(",");
		description = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
		isRequired = false;
		displayName = "PoolWaitTime";
		isExistingProp = props.containsKey("poolwaittime");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("poolwaittime");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("querypassthrough","true").toString();
		choices = "".split(",");
		description = "This option passes the query to the Sybase server as is.";
		isRequired = false;
		displayName = "QueryPassthrough";
		isExistingProp = props.containsKey("querypassthrough");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("querypassthrough");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("readonly","false").toString();
		choices = "".split(",");
		description = "Toggles read-only access to Sybase from the provider.";
		isRequired = false;
		displayName = "Readonly";
		isExistingProp = props.containsKey("readonly");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("readonly");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		// Shows only a value from the URL or info; the static runtimeKey that connect falls back
		// to is not consulted here, so it never appears in this list.
		sDefault = info.getProperty("rtk","").toString();
		choices = "".split(",");
		description = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
		isRequired = false;
		displayName = "RTK";
		isExistingProp = props.containsKey("rtk");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("rtk");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		// Defaults to Failover among three choices, and is one of the few entries in this list
		// with a fixed choice list.
		sDefault = info.getProperty("switchmode","Failover").toString();
		choices = "None,Failover,LoadBalance".split(",");
		description = "This property allows you to specify a switching mode to select a server from AlternateServers as the active server.";
		isRequired = false;
		displayName = "SwitchMode";
		isExistingProp = props.containsKey("switchmode");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("switchmode");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("switchstrategy","Sequence").toString();
		choices = "Sequence,Random,BestResponse".split(",");
		description = "This property allows you to specify a switching strategy to select a server from AlternateServers as the active server.";
		isRequired = false;
		displayName = "SwitchStrategy";
		isExistingProp = props.containsKey("switchstrategy");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("switchstrategy");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		// The default equals Integer.MAX_VALUE, the largest int value.
		sDefault = info.getProperty("textsize","2147483647").toString();
		choices = "".split(",");
		description = "The maximum number of bytes returned for TEXT, IMAGE, and UNITEXT columns.";
		isRequired = false;
		displayName = "TextSize";
		isExistingProp = props.containsKey("textsize");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("textsize");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("timeout","30").toString();
		choices = "".split(",");
		description = "A timeout for the provider.";
		isRequired = false;
		displayName = "Timeout";
		isExistingProp = props.containsKey("timeout");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("timeout");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		sDefault = info.getProperty("useconnectionpooling","False").toString();
		choices = "".split(",");
		description = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
		isRequired = false;
		displayName = "UseConnectionPooling";
		isExistingProp = props.containsKey("useconnectionpooling");
		if (isExistingProp) {
			PropertyEntry connStrProp = (PropertyEntry)props.get("useconnectionpooling");
			connStrProp.description = description;
			connStrProp.name = displayName;
			connStrProp.required = isRequired;
			connStrProp.choices = choices.length == 1 ? null : choices;
			oProp = connStrProp;
		}
		else {
			oProp = new PropertyEntry(displayName, sDefault, isRequired, description, choices.length == 1 ? null : choices);
		}
		displayProps.add((PropertyEntry) oProp);
		
		// URL properties that are not in the fixed list above never reach this output, since only
		// displayProps entries are converted.
		List<DriverPropertyInfo> retVal = new ArrayList<DriverPropertyInfo>();
		
		for (int i = 0; i < displayProps.size(); i++) {
			PropertyEntry dp = displayProps.get(i);
			String pName = dp.name;
			
			// User and Password, whichever case was used, are reported with one trailing space
			// appended, giving names such as "User " and "Password "; every other name passes
			// through unchanged.
			if (pName.equalsIgnoreCase("user")) {
				pName = pName + " ";
			}
			else if (pName.equalsIgnoreCase("password")) {
				pName = pName + " ";
			}
			
			retVal.add(createPropertyInfo(pName, dp.value, dp.required, dp.description, dp.choices));
		}
		
		// Passing a zero-length array lets toArray allocate one of the exact size.
		return retVal.toArray(new DriverPropertyInfo[0]);
	}

	/**
	 * Converts every definition the reader yields into one DriverPropertyInfo, in the reader's
	 * order. The reader is stepped through by hasNext and is fully consumed when this returns.
	 */
	private DriverPropertyInfo[] buildPropertyInfo(PropertyDefinitionReader reader) {
		List<DriverPropertyInfo> retVal = new ArrayList<DriverPropertyInfo>();
		
		while (reader.hasNext()) {
			String choices = reader.get(4);
			// Column 0 is the name, 3 the value and 5 the description. Column 6 marks the entry
			// required only when it reads true in any case. Column 4 is split into choices only if
			// it contains a comma, so A,B gives two choices while a single A gives null.
			retVal.add(createPropertyInfo(reader.get(0), reader.get(3), reader.get(6).equalsIgnoreCase("true"), reader.get(5), choices.indexOf(",") > -1 ? choices.split(",") : null));
		}
		
		return retVal.toArray(new DriverPropertyInfo[retVal.size()]);
	}
	
	/**
	 * Copies one value from info into the merged table under infoPropName. A CustomizedLog key is
	 * stored as its raw object only when present, and never defaulted. An InputStream value is
	 * stored as the object itself. Any other present value is stored as its string form, and when
	 * the key is absent the default is stored only if it is non-null.
	 */
	private static void copyProperty(Hashtable connStrProps, String connStrPropName, Properties info, String infoPropName, String def) {
		// Looked up once by the lowercase key. When the key is absent, oVal is null and neither
		// the InputStream test nor the containsKey test stores it.
		Object oVal = info.get(infoPropName);
		// The CustomizedLog key is matched through StringUtil.matchesKey rather than plain
		// equality, and its value skips both the string conversion and the default.
		if (StringUtil.matchesKey("CustomizedLog",infoPropName)) {
			if (info.containsKey(infoPropName))
				connStrProps.put(infoPropName, oVal);
		}
		else if (oVal instanceof InputStream)
			connStrProps.put(infoPropName, oVal);
		else if (info.containsKey(infoPropName))
				connStrProps.put(infoPropName, oVal.toString());
			else if (def != null)
				connStrProps.put(infoPropName, def);
	}
	
	/**
	 * Stores InputStream values as the stream object, so a stream is not reduced to the text its
	 * toString gives; every other value is stored as its toString result. oVal must be non-null,
	 * which holds for the values connect passes in.
	 */
	private static void putProperty(Hashtable connStrProps, String infoPropName, Object oVal) {
		if (oVal instanceof InputStream)
			connStrProps.put(infoPropName, oVal);
		else
			connStrProps.put(infoPropName, oVal.toString());
	}
	
	/**
	 * value.toString() on a String returns that same string; a null value stays null, and a null
	 * choices array marks a free-form property.
	 */
	private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
		DriverPropertyInfo info = new DriverPropertyInfo(name, null);
		info.value = value != null ? value.toString() : null;
		info.required = required;
		info.description = description;
		info.choices = choices;
		return info;
	}

	@Override
	public boolean jdbcCompliant() {
		// Reports that the driver does not claim full JDBC compliance, as the Driver contract lets
		// a driver state.
		return false;
	}
		
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// Always throws, so code asking the driver for a parent Logger gets an
		// SQLFeatureNotSupportedException instead of a Logger.
		throw new SQLFeatureNotSupportedException("Not supported yet.");
	}
	
	/**
	 * Mutable holder for one row of getPropertyInfo's output. Entries built from the URL are
	 * edited in place by the per-property blocks and read once when the result array is built. As
	 * a non-static inner class, each instance keeps a reference to the enclosing driver.
	 */
	class PropertyEntry {
		public String name;
		/**
		 * Either the URL's trimmed value or the chosen default. The per-property blocks never
		 * change it after the entry is created.
		 */
		public String value;
		public boolean required;
		public String description;
		/**
		 * Null when the property has no fixed list; otherwise the split choice strings, passed
		 * unchanged into DriverPropertyInfo.
		 */
		public String[] choices;
		
		public PropertyEntry(String name, String value, boolean required, String description, String[] choices) {
			this.name = name;
			this.value = value;
			this.required = required;
			this.description = description;
			this.choices = choices;
		}
	}
}
