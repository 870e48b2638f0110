/*
 * Returns the body stream of a servlet request passed as Object; any other type throws
 * ClassCastException.
 */
package DalleVia;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;

class RequestStreams
{
	public static InputStream getRequestInputStream(Object request) throws IOException
	{
		HttpServletRequest req = (HttpServletRequest)request;
		return req.getInputStream();
	}
}
