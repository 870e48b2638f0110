package DalleVia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Specifies a socket factory that sets the cipher suites and protocol
 * versions of the TLS sockets it creates.
 */
class TlsSocketFactory extends SSLSocketFactory
{
    private SSLSocketFactory delegate = null;
    private String[] cipherSuites = null;
    private int protocolFlags = 0;
    
    /**
     * Initializes instance of class.
     * 
     * @param cipherSuiteList A list of semicolon separated cipher suites to use.
     * @param flags The protocol flags to enable.
     * @param factory The delegate SSL socket factory.
     */
    public TlsSocketFactory(String cipherSuiteList, int flags, SSLSocketFactory factory)
    {
        if (factory == null)
        {
            delegate = (SSLSocketFactory)SSLSocketFactory.getDefault();
        }
        else
        {
            delegate = factory;
        }
            
        // An empty list or "*" keeps the delegate's default cipher suites.
        if (cipherSuiteList != null && cipherSuiteList.length() > 0 && !cipherSuiteList.equalsIgnoreCase("*"))
        {
            // Names are split on ";" as they are given, without trimming.
            cipherSuites = cipherSuiteList.split(";");
        }
        
        this.protocolFlags = flags;
    }

    /**
     * Initializes instance of class.
     */
    public TlsSocketFactory()
    {
        this(null, 0, null);
    }

    /**
     * Validates and returns the protocols.
     * 
     * @param protocolFlags The protocol flags to validate.
     * @param supportedProtocols The supported protocols.
     * @return The filtered protocols.
     */
    public static String[] selectProtocols(
            int protocolFlags, String[] supportedProtocols)
    {
        // Protocols are kept in the order of TlsProtocols.flags, not in the order the runtime
        // lists them.
        Vector validProtocols = new Vector();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < TlsProtocols.flags.length; i++)
        {
            // A flag is kept only if its protocol name exactly matches a supported name from the
            // runtime.
            if ((protocolFlags & TlsProtocols.flags[i]) != 0)
            {
                int startLength = sb.length();
                
                for (int j = 0; j < supportedProtocols.length; j++)
                {
                    if (TlsProtocols.names[i].equals(supportedProtocols[j]))
                    {
                        validProtocols.addElement(TlsProtocols.names[i]);
                        sb.append(sb.length() > 0 ? "; " + TlsProtocols.names[i] : TlsProtocols.names[i]);
                        break;
                    }
                }
                
                if (startLength == sb.length())
                {
                }
            }
        }
        
        // If no requested protocol is supported, an exception is thrown instead of returning an
        // empty array.
        if (sb.length() == 0)
        {
            Exception exp = new Exception(
                "The specified TLS versions are not supported in this runtime environment.");
            throw new PropertyException(exp);
        }
        
        return ((String[])validProtocols.toArray(
            new String[validProtocols.size()]));
    }
    
    /**
     * Returns the list of cipher suites to turn on by default.
     */
    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    /**
     * Returns the names of the cipher suites that could be enabled for use on an
     * SSL connection.
     */
    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Applied to every created socket before it is returned, overriding the delegate's defaults
     * only when an override was configured.
     */
    private void configureSocket(SSLSocket socket)
    {
        if (cipherSuites != null && cipherSuites.length > 0)
        {
            socket.setEnabledCipherSuites(cipherSuites);
        }
        
        // A flag value of zero leaves the socket's enabled protocols untouched.
        if (protocolFlags != 0)
        {
            // Set protocol versions.
            String[] protocols = selectProtocols(protocolFlags,
                socket.getSupportedProtocols());
            
            if (protocols != null && protocols.length > 0)
            {
                socket.setEnabledProtocols(protocols);
            }
        }
    }
    
    /**
     * Returns a socket layered over an existing socket connected to the named
     * host, at the given port.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException
    {
        Socket s = delegate.createSocket(socket, host, port, autoClose);
        // The cast assumes the delegate always returns SSL sockets, which holds for
        // SSLSocketFactory implementations.
        configureSocket((SSLSocket)s);
        return s;
    }

    /**
     * Creates a socket and connects it to the specified port number on the named
     * host.
     */
    @Override
    public Socket createSocket(String host, int port)
        throws IOException, UnknownHostException
    {
        Socket s = delegate.createSocket(host, port);
        configureSocket((SSLSocket)s);
        return s;
    }

    /**
     * Creates a socket and binds it to the specified local address and port, then
     * connects it to the remote address on the specified port.
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
        throws IOException, UnknownHostException
    {
        Socket s = delegate.createSocket(host, port, localAddress, localPort);
        configureSocket((SSLSocket)s);
        return s;
    }

    /**
     * Creates a socket and connects it to the specified port number at the
     * specified address.
     */
    @Override
    public Socket createSocket(InetAddress address, int port)
        throws IOException
    {
        Socket s = delegate.createSocket(address, port);
        configureSocket((SSLSocket)s);
        return s;
    }

    /**
     * Creates a socket and binds it to the specified local address and port, then
     * connects it to the remote address on the specified port.
     */
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException
    {
        Socket s = delegate.createSocket(address, port, localAddress, localPort);
        configureSocket((SSLSocket)s);
        return s;
    }
}
