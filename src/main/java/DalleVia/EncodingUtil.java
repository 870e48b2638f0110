/*
 * Gathers static helpers for converting between bytes and strings, thin wrappers over String and
 * StringBuffer methods, constant byte forms of PEM certificate boundary lines and a list of
 * charset names.
 */
package DalleVia;

import java.io.UnsupportedEncodingException;

public class EncodingUtil extends EncodingBase
{
    /**
     * Built with toLatin1Bytes so each character maps to exactly one byte.
     */
    static final byte[] BEGIN_CERT_MARKER = toLatin1Bytes("-----BEGIN CERTIFICATE-----");
    static final byte[] END_CERT_MARKER   =   toLatin1Bytes("-----END CERTIFICATE-----");
    static final String[] JAPANESE_CHARSETS = {"ISO-2022-JP", "UTF-8", "SHIFT_JIS", "EUC-JP"};
    
    static String toLatin1String(byte[] data)
    {
        try
        {
            // ISO-8859-1 is a charset every Java platform must support, so the default-charset
            // fallback is not expected to run.
            return new String(data, "ISO-8859-1");
        }
        catch (UnsupportedEncodingException ex)
        {
           return new String(data);
        }
    }
    
    static byte[] toBytes(String s)
    {
        // Uses the platform default charset, so output can differ between machines for non-ASCII
        // text.
        return s.getBytes();
    }
    
    static byte[] toLatin1Bytes(String s)
    {
        try
        {
            return s.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException ex)
        {
           return s.getBytes();
        }
    }
    
    static long parseHexLong(String hexString)
    {
        return Long.parseLong(hexString, 16);
    }
    
    public static char charAt(StringBuffer buffer, int index)
    {
        return buffer.charAt(index);
    }
    
    public static String substring(StringBuffer buffer, int start, int end)
    {
        return buffer.substring(start, end);
    }
    
    public static String bufferTail(StringBuffer buffer, int start)
    {
        return buffer.substring(start);
    }
    
    public static String stringTail(String s, int start)
    {
        return s.substring(start);
    }
    
    public static boolean equalsIgnoreCase(String s, String other)
    {
        return s.equalsIgnoreCase(other);
    }
    
}
