/*
 * Holds every setting for one database connection as public fields with defaults. fromProperties
 * fills a new instance from a ConnectionProperties set, parsing text into numbers, flags and enums
 * and falling back when values are absent. Some values are derived together, such as server and
 * port, SSL from the encryption setting, and the application name. The connection overrides return
 * no live connection and a zero handle, and the setters do nothing, so the object only carries
 * data.
 */
package DalleVia;

import java.util.List;

/**
 * This is a data structure used to remember the connection information.
 */
public class ConnectionInfo extends ConnectionSettings
{
    public String user;

    public String password;

    public String server;

    public int port = 1433;

    public boolean useSsl = false;

    public boolean strictEncryption = false;

    public int ntlmVersion = 1;

    /**
     * fromProperties assigns Domain directly, so an absent value replaces this empty default with
     * null; firewallType behaves the same way.
     */
    public String domain = "";

    /**
     * fromProperties also falls back to 30 when Timeout is absent.
     */
    public int timeout = 30;

    public boolean integratedSecurity = false;

    public String database;

    public String applicationName;

    public String workstationId;

    public String language = "us_english";

    public String programName = "Application";

    public long clientInterfaceVersion = 67108980L;

    public int flags = 0;

    public long clientVersion = 38735446068L;

    // logging properties
    public String logFile;

    public int verbosity;

    public String maxLogFileSize;

    // Firewall properties
    public String firewallAutoDetect;

    public String firewallServer;

    public int firewallPort;

    public String firewallUser;

    public String firewallPassword;

    public String firewallType = "";

    // TLS/SSL properties
    public int sslClientCertType;

    public String sslClientCert;

    public String sslClientCertPassword;

    public String sslClientCertSubject;

    public String sslServerCert;

    public String sslEnabledProtocols;

    // SSH properties
    public boolean useSsh;

    public String sshAuthMode;

    public String sshUser;

    public String sshPassword;

    public String sshServer;

    public int sshPort;

    public String sshServerFingerprint;

    public String sshClientCert;

    public int sshClientCertType;

    public String sshClientCertSubject;

    public String sshClientCertPassword;
    
    public int maxPacketsToBuffer;
    
    public int batchSize;
    
    public String applicationIntent;
    
    /**
     * fromProperties defaults this to true, although the field itself starts false.
     */
    public boolean ignoreGroupNumber;

    public String charset;

    public int maxTdsPacketSize;
    
    public boolean queryPassthrough = true;
    
    /**
     * fromProperties falls back to Password when authscheme is absent.
     */
    public String authScheme;

    public boolean includeSystemObjects;

    public boolean includeTableTypes;

    public boolean includeSystemSchemas;    

    /**
     * Specifies extended property to use for filtering tables
     */
    public String tableExtendedProperty = null;

    /**
     * Specifies the extended property to use for filtering columns
     */
    public String columnExtendedProperty = null;

    public boolean encryptPassword = false;
    
    public boolean enableAlwaysEncrypted = false;
    
    public String alwaysEncryptedCert = null;
    
    public String alwaysEncryptedCertType = null;
    
    public String alwaysEncryptedCertPassword = null;
    
    public String alwaysEncryptedCertSubject = null;
    
    /**
     * lowerBound and upperBound start at -1 and are not assigned by fromProperties.
     */
    public int lowerBound = -1;

    public int upperBound = -1;
    
    public boolean useLegacyTypeMap = true;
    
    public String dateTimeStringFormat;
    
    public String timeStringFormat;
    
    /**
     * implicitConversionMode, defaultCollationMode, useNativeTypes, language, programName and
     * flags keep their initial values, because fromProperties never sets them.
     */
    public String implicitConversionMode = "IMPLICIT";
    
    public String defaultCollationMode = "DEFAULT";
    
    public DateTimeParameterType dateTimeParameterType = DateTimeParameterType.DATETIME2;
    
    public boolean useNativeTypes = false;
    
    public boolean ignoreSqlVariant = false;
    
    public boolean multiSubnetFailover = false;
    
    public String dnsServer;
    
    public List<String> additionalServers = null;

    /**
     * The client host name sent at login: WorkstationID, or this machine's name.
     */
    public String hostName;

    public String cipherSuites;

    /**
     * The packet size the server set at login (ENVCHANGE 4); 0 until then.
     */
    public int packetSize;

    /**
     * The TDS version the server accepted at login.
     */
    public long tdsVersion;

    public long mode;

    /**
     * Protocol flags passed to the token readers; TDS 5.0 sessions use none.
     */
    public long tokenOptions;

    // Row and compute format options of another TDS dialect's readers; TDS 5.0 leaves them unset.
    public int rowFormatOption;

    public boolean rowFormatWide;

    public boolean rowFormatLongNames;

    public boolean rowFormatBigTime;

    public boolean rowFormatUnicode;

    public boolean rowFormatLargeIds;

    public int computeFormatOption;

    public String timeZoneMode;
    
    //////////////////////////////////////////
    // Methods
    
    @Override
    public Object getConnection()
    {
        // No live connection is held here, so callers always get null.
        return null;
    }
    
    /**
     * The settings of a connection context's properties, with the login host name.
     */
    static ConnectionInfo from(ConnectionContext context) throws Exception
    {
        ConnectionInfo connInfo = fromProperties(context.getProperties());
        connInfo.hostName = connInfo.workstationId;
        if (StringUtil.isBlank(connInfo.hostName))
        {
            try
            {
                connInfo.hostName = java.net.InetAddress.getLocalHost().getHostName();
            }
            catch (java.io.IOException e)
            {
                connInfo.hostName = "localhost";
            }
        }
        return connInfo;
    }

    /**
     * The statement being read, whose null mode the cursors follow; statements run as text, so
     * there is none.
     */
    Object getStatement()
    {
        return null;
    }

    static ConnectionInfo fromProperties(ConnectionProperties props) throws Exception
    {
        ConnectionInfo connInfo = new ConnectionInfo();

        // server & port
        connInfo.server = props.get("server");
        // A server of the form host,port overrides the port property: db1,1500 gives server db1
        // and port 1500, while db1,abc parses to -1, keeps the whole string as server and reads
        // the port property with default 1433. If the split leaves a single piece, neither is read
        // and port keeps its field default.
        if (connInfo.server != null
                && connInfo.server.indexOf(",") != -1)
        {
            String[] parts = StringUtil.split(connInfo.server, ",");
            
            if (parts.length > 1)
            {
                int port = StringUtil.parseInt(parts[1], -1);
                if (port != -1)
                {
                 connInfo.server = parts[0];
                 connInfo.port = port;
                }
                else
                 connInfo.port = StringUtil.toInt(props.get("port"),1433); 
            }
        }
        else 
            connInfo.port = StringUtil.toInt(props.get("port"),1433);

        // timeout
        connInfo.timeout = StringUtil.toInt(props.get("Timeout"), 30);

        // encryption
        String encrypt = props.get("Encrypt");

        // Strict is matched case-insensitively, and it also turns useSsl on in the next step.
        connInfo.strictEncryption = StringUtil.equalsIgnoreCase(encrypt, "Strict");
        
        // SSL is on if UseSSL is true, if Encrypt equals True in any case, or if encryption is
        // strict; other Encrypt values leave the decision to UseSSL alone.
        connInfo.useSsl = StringUtil.toBoolean(props.get("UseSSL"), false) || StringUtil.equalsIgnoreCase(encrypt, "True") || connInfo.strictEncryption;

        // Integrated security
        connInfo.integratedSecurity = StringUtil.toBoolean(props.get("IntegratedSecurity"), false);

        // Authentication scheme
        connInfo.authScheme = StringUtil.valueOrDefault(props.get("authscheme"), "Password");

        // NTLM version
        connInfo.ntlmVersion = StringUtil.toInt(props.get("NTLMVersion"), 1);
        
        // Domain property 
        connInfo.domain = props.get("Domain");

        // TLS/SSL properties
        connInfo.sslClientCertType = StringUtil.toCertStoreType(props.get("SSLClientCertType"));
        // Client certificate settings are read only when SSL is enabled and otherwise stay null,
        // while the certificate type is always parsed.
        if(connInfo.useSsl)
        {
            connInfo.sslClientCert = props.get("SSLClientCert");
            connInfo.sslClientCertPassword = props.get("SSLClientCertPassword");
            connInfo.sslClientCertSubject = props.get("SSLClientCertSubject");
        }
        connInfo.sslServerCert = props.get("SSLServerCert");
        // Without SSL and with no server certificate given, the value falls back to *.
        if (!connInfo.useSsl && StringUtil.isNullOrEmpty(connInfo.sslServerCert))
         connInfo.sslServerCert = "*";
        connInfo.sslEnabledProtocols = props.get("SSLEnabledProtocols");
        
        // firewall related
        connInfo.firewallAutoDetect = props.get("FirewallAutoDetect");
        connInfo.firewallServer = props.get("FirewallServer");
        // -1 when no FirewallPort is supplied.
        connInfo.firewallPort = StringUtil.toInt(props.get("FirewallPort"), -1);
        connInfo.firewallUser = props.get("FirewallUser");
        connInfo.firewallPassword = props.get("FirewallPassword");
        connInfo.firewallType = props.get("FirewallType");

        // user 
        connInfo.user = props.get("user");
        connInfo.password =  props.get("password");

        // database
        connInfo.database = props.get("database");

        // other configuration
        String appName = props.get("ApplicationName");
        String cdataApp = props.get("CDataApp");
        // A non-empty value of the second property read above wins over ApplicationName and is
        // appended to the fixed prefix; with neither set, the prefix is followed by the Edition
        // product property.
        if (! StringUtil.isNullOrEmpty(cdataApp))
            appName = "CData_" + cdataApp;
        else if (StringUtil.isNullOrEmpty(appName))
        {
            String edition = ProductInfo.getProperty("Edition");
            appName = "CData_" + edition;
        }

        connInfo.applicationName = appName;
        connInfo.workstationId = props.get("WorkstationID");
        
        connInfo.logFile = props.get("Logfile");
        // Log file and size are copied as given, and verbosity defaults to 0.
        connInfo.verbosity = StringUtil.toInt(props.get("Verbosity"), 0);
        connInfo.maxLogFileSize = props.get("maxlogfilesize");
        
        // Defaults when absent: 500 buffered packets, batch size 0 and a maximum TDS packet size
        // of 4096.
        connInfo.maxPacketsToBuffer = StringUtil.toInt(props.get("MaxPacketsToBuffer"), 500);
        connInfo.batchSize = StringUtil.toInt(props.get("BatchSize"), 0);
        connInfo.applicationIntent = props.get("applicationIntent");
        connInfo.ignoreGroupNumber = StringUtil.toBoolean(props.get("ignoreGroupNumber"), true);

        connInfo.charset = props.get("charset");

        connInfo.maxTdsPacketSize = StringUtil.toInt(props.get("MaxTDSPacketSize"), 4096);

        // queryPassthrough, IncludeTableTypes and IncludeSystemSchemas default to true, and
        // IncludeSystemObjects defaults to false.
        connInfo.queryPassthrough = StringUtil.toBoolean(props.get("QueryPassthrough"), true);

        connInfo.includeSystemObjects = StringUtil.toBoolean(props.get("IncludeSystemObjects"), false);

        connInfo.includeTableTypes = StringUtil.toBoolean(props.get("IncludeTableTypes"), true);

        connInfo.includeSystemSchemas = StringUtil.toBoolean(props.get("IncludeSystemSchemas"), true);

        // Other property types leave additionalServers null.
        if (props instanceof ServerListProperties){ // additional servers are only available from these properties
            connInfo.additionalServers = ServerListParser.getAdditionalServers((ServerListProperties)props);
        }
        
        
        // SSH properties
        connInfo.useSsh = StringUtil.toBoolean(props.get("UseSSH"), false);
        // The SSH strings stay null when absent, and useSsh defaults to false.
        connInfo.sshAuthMode= props.get("SSHAuthMode");
        connInfo.sshUser = props.get("SSHUser");
        connInfo.sshPassword = props.get("SSHPassword");
        connInfo.sshServer = props.get("SSHServer");
        // Defaults to port 22 when SSHPort is absent.
        connInfo.sshPort = StringUtil.toInt(props.get("SSHPort"), 22);
        connInfo.sshServerFingerprint = props.get("SSHServerFingerPrint");
        connInfo.sshClientCert = props.get("SSHClientCert");
        connInfo.sshClientCertType = StringUtil.toCertStoreType(props.get("SSHClientCertType"));
        connInfo.sshClientCertSubject = props.get("SSHClientCertSubject");
        connInfo.sshClientCertPassword = props.get("SSHClientCertPassword");
        
        
        connInfo.tableExtendedProperty = props.get("TableExtendedProperty");
        connInfo.columnExtendedProperty = props.get("ColumnExtendedProperty");
        
        // encryptPassword is false unless EncryptPassword parses as true.
        connInfo.encryptPassword = StringUtil.toBoolean(props.get("EncryptPassword"), false);

        connInfo.enableAlwaysEncrypted = StringUtil.toBoolean(props.get("EnableAlwaysEncrypted"), false);
        
        // The certificate store, type and subject defaults apply only when the feature is enabled;
        // otherwise all four certificate fields stay null.
        if(connInfo.enableAlwaysEncrypted){
        
            connInfo.alwaysEncryptedCert = StringUtil.valueOrDefault(props.get("AlwaysEncryptedCert"), "MY");
            
            connInfo.alwaysEncryptedCertType = StringUtil.valueOrDefault(props.get("AlwaysEncryptedCertType"), "User");
        
            connInfo.alwaysEncryptedCertPassword = props.get("AlwaysEncryptedCertPassword");
        
            connInfo.alwaysEncryptedCertSubject = StringUtil.valueOrDefault(props.get("AlwaysEncryptedCertSubject"), "");
        }
        
        connInfo.dateTimeStringFormat = props.get("DateTimeStringFormat");
        connInfo.timeStringFormat = props.get("TimeStringFormat");

        // Only DATETIME, in any case, selects DateTimeParameterType.DATETIME; any other value,
        // including none, gives DATETIME2.
        if (StringUtil.equalsIgnoreCase("DATETIME",  props.get("DateTimeParameterType")))
            connInfo.dateTimeParameterType = DateTimeParameterType.DATETIME;
        else
            connInfo.dateTimeParameterType = DateTimeParameterType.DATETIME2;

        // servers under dynamics.com do not use the legacy type map
        if (StringUtil.endsWith(connInfo.server, "dynamics.com", true))
            connInfo.useLegacyTypeMap = false;
        
        // Only a sql_variant entry in the comma-separated list has an effect: xml,sql_variant sets
        // ignoreSqlVariant, and other names are skipped.
        String ignoreTypes =  props.get("ignoretypes");
        if (!StringUtil.isNullOrEmpty(ignoreTypes))
        {
            String[] types = StringUtil.tokenize(ignoreTypes, ',');
            for (int t = 0; t < types.length; t++)
            {
                if (StringUtil.equalsIgnoreCase("sql_variant", types[t]))
                {
                    connInfo.ignoreSqlVariant = true;
                }
            }
        }
        
        connInfo.multiSubnetFailover = StringUtil.toBoolean(props.get("MultiSubnetFailover"), false);
       
        // Specifies the hostname of the DNS server to use to perform DNS lookups
        connInfo.dnsServer = props.get("DNSServer");

        // A new object is built and returned on every call; nothing is cached.
        return connInfo;
    }    

    @Override
    public ConnectionInfo getConnectionInfo()
    {
        // Returns itself, so code asking these settings for their ConnectionInfo gets the same
        // instance.
        return this;
    }

    @Override
    public long getHandle()
    {
        // No native handle exists: the handle is always 0, and setHandle and setPooled discard
        // their arguments.
        return 0;
    }
    
    @Override
    public void setHandle(long val) {}
    @Override
    public void setPooled(boolean val) {}
}
