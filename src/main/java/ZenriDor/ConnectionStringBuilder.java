/*
 * Merges a caller's connection string with a fixed table of default settings and writes the result
 * back out as a single string. Defaults are loaded into a lowercase-keyed table, the parsed user
 * pairs overwrite them, and every non-empty entry is emitted as key=value joined by semicolons.
 */
package ZenriDor;

import DalleVia.ConnectionStringParser;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionStringBuilder
{
    /**
     * Any exception raised by ConnectionStringParser.parse propagates to the caller unchanged.
     */
    public static String buildConnectionString(String connectString) throws Exception {

        StringBuilder builder = new StringBuilder();

        // connectString might not contain all key pairs
        // and so we need to make sure that default values are
        // applied in that case
        Hashtable dict = new Hashtable();
// Keys are lowercased so that user keys, lowercased below, replace these entries whatever their
// case. Defaults that are empty strings act only as placeholders, because the output loop drops
// empty values.
dict.put("AlternateServers".toLowerCase(), "");dict.put("AuthScheme".toLowerCase(), "Password");dict.put("AutoCache".toLowerCase(), "false");dict.put("BatchSize".toLowerCase(), "0");dict.put("BrowsableSchemas".toLowerCase(), "");dict.put("CacheConnection".toLowerCase(), "");dict.put("CacheDriver".toLowerCase(), "");dict.put("CacheLocation".toLowerCase(), "%APPDATA%\\AcmeSoft\\Sybase Data Provider");dict.put("CacheMetadata".toLowerCase(), "false");dict.put("CacheTolerance".toLowerCase(), "600");dict.put("Charset".toLowerCase(), "");dict.put("ConnectionLifeTime".toLowerCase(), "0");dict.put("ConnectOnOpen".toLowerCase(), "false");dict.put("Database".toLowerCase(), "");dict.put("EncryptPassword".toLowerCase(), "false");dict.put("FirewallPassword".toLowerCase(), "");dict.put("FirewallPort".toLowerCase(), "0");dict.put("FirewallServer".toLowerCase(), "");dict.put("FirewallType".toLowerCase(), "NONE");dict.put("FirewallUser".toLowerCase(), "");dict.put("IgnoreGroupNumber".toLowerCase(), "true");dict.put("KerberosKDC".toLowerCase(), "");dict.put("KerberosKeytabFile".toLowerCase(), "");dict.put("KerberosRealm".toLowerCase(), "");dict.put("KerberosServiceKDC".toLowerCase(), "");dict.put("KerberosServiceRealm".toLowerCase(), "");dict.put("KerberosSPN".toLowerCase(), "");dict.put("KerberosTicketCache".toLowerCase(), "");dict.put("KerberosUser".toLowerCase(), "");dict.put("Location".toLowerCase(), "%APPDATA%\\AcmeSoft\\Sybase Data Provider\\Schema");dict.put("Logfile".toLowerCase(), "");dict.put("LogModules".toLowerCase(), "");dict.put("MaxLogFileCount".toLowerCase(), "-1");dict.put("MaxLogFileSize".toLowerCase(), "100MB");dict.put("MaxRows".toLowerCase(), "-1");dict.put("MaxTDSPacketSize".toLowerCase(), "512");dict.put("Offline".toLowerCase(), "false");dict.put("Other".toLowerCase(), "");dict.put("Password".toLowerCase(), "");dict.put("PoolIdleTimeout".toLowerCase(), "60");dict.put("PoolMaxSize".toLowerCase(), "100");dict.put("PoolMinSize".toLowerCase(), "1");dict.put("PoolWaitTime".toLowerCase(), "60");dict.put("Port".toLowerCase(), "5000");dict.put("QueryPassthrough".toLowerCase(), "true");dict.put("Readonly".toLowerCase(), "false");dict.put("RTK".toLowerCase(), "");dict.put("Server".toLowerCase(), "");dict.put("SSLClientCert".toLowerCase(), "");dict.put("SSLClientCertPassword".toLowerCase(), "");dict.put("SSLClientCertSubject".toLowerCase(), "*");dict.put("SSLClientCertType".toLowerCase(), "USER");dict.put("SSLServerCert".toLowerCase(), "");dict.put("SwitchMode".toLowerCase(), "Failover");dict.put("SwitchStrategy".toLowerCase(), "Sequence");dict.put("Tables".toLowerCase(), "");dict.put("TextSize".toLowerCase(), "32768");dict.put("Timeout".toLowerCase(), "30");dict.put("UseConnectionPooling".toLowerCase(), "False");dict.put("User".toLowerCase(), "");dict.put("UseSSL".toLowerCase(), "false");dict.put("Verbosity".toLowerCase(), "1");dict.put("Views".toLowerCase(), "");

        // parse the key pairs given in connectString
        Hashtable userArgs = ConnectionStringParser.parse(connectString);

        // overwrite defaults with key pairs in connectString
        for(Enumeration e = userArgs.keys(); e.hasMoreElements();)
        {
             String key = (String)e.nextElement();
             String value = (String)userArgs.get(key);
             // User keys that differ only in case, such as Port and PORT, collapse to one entry,
             // and which one survives depends on enumeration order. A user value of "" replaces a
             // non-empty default and so removes that setting from the output. Hashtable.put throws
             // NullPointerException for a null value.
             dict.put(key.toLowerCase(), value);
        }

        // rebuild the connectString
        for(Enumeration e = dict.keys(); e.hasMoreElements();)
        {
             // Hashtable enumeration order is unspecified, so pairs can come out in any order and
             // callers must not rely on position.
             String key = (String)e.nextElement();

             String value = (String)dict.get(key);
             // Skipping empty values keeps unset options out of the string. For example, with no
             // Server given, server never appears, while port=5000 does.
             if(null == value || 0 == value.length())
                 continue;

             // The separator is added only between pairs, so there is never a leading or trailing
             // semicolon.
             if(builder.length() > 0)
                builder.append(";");

             // Keys are written lowercased. Input Port=6000 comes out as port=6000.
             builder.append(key)
                    .append("=")
                    .append(value);
         }

        // Values are appended verbatim with no quoting, so a value containing a semicolon or
        // equals sign is emitted as-is.
        return builder.toString();
    }
}
