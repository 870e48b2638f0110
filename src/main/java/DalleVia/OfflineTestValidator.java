package DalleVia;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

// A stateful validator/generator for offline HTTP tests
public class OfflineTestValidator {
	
	public static boolean debugEnabled;
	/**
	 * The file state is static, so every validator shares one script cursor. Requests move through
	 * the script in the order they are made.
	 */
	private static final FileState fileState = new FileState();

	private String errorMessage;
	private final String connectionId;
	private final Connection2 connection;
	private boolean interrupted;
	private int workingLine;
	
	public OfflineTestValidator(Connection2 conn) {
		errorMessage = "Disconnect error";
		connection = conn;
		connectionId = conn.getConnectionId();
	}
	
	/**
	 * The shared script state is reloaded only when another connection ID last loaded it.
	 */
	public void resetIfChanged() {
		// Reload the test script if connectionId is changed
		if (!connectionId.equals(fileState.connectionId))
			fileState.reload();
	}
	
	public static void clearState() {
		fileState.clear();
	}
	
	public void interrupt() {
		interrupted = true;
	}
	
	public void validateRequest(ResponseSink sink, String verb, Object content) throws TdsIoException {
		
		if (debugEnabled) {
			System.out.println(verb.toUpperCase() + " " + connection.getDescription());
			if (content instanceof byte[]) {
				String text = StringUtil.bytesToString((byte[])content);
				System.out.println("  " + text);
			}
			else if (content instanceof String) {
				String text = ((String)content).replace("\n", "\n  ");
				System.out.println("  " + text);
			}
			System.out.println();
		}
		
		interrupted = false;
		errorMessage = "Disconnect error";
		String encoding = connection.getEncoding();
		
		fileState.load(connectionId, connection);
		
		TestDirectives td = new TestDirectives();
		td.lines = fileState.lines;
		
		try {
			// Read the directives from the working line
			if (fileState.content.length() > 0)
				parseDirectives(td, splitWorkingLine());
			
			String tempreq = "";
			String tempresp = "";
			FileInputStream fs = null;
			
			// Validate if possible to do so
			//
			if (!StringUtil.isBlank(td.validateUrl)) 
				validateUrl(td);
			
			String currentVerb = td.getMethod();						
			if (!StringUtil.isBlank(currentVerb) && !currentVerb.equalsIgnoreCase(verb))
				Reporter.getInstance().report("The submitted method does not match the expected method.\r\n" +
											  "Lines: " + td.requestLinesStart + "-" + td.responseLinesStart,
											  currentVerb, verb);
			
			// ValidateRequest=Headers
			if (td.hasRequestHeaders()) 
				validateRequestHeaders(td, sink);
			
			// Put the request payload into a string for comparison
			if (td.hasRequestLines())
				tempreq = collectRequestLines(td);
			
			// With a status code present, the sink is put in state 0 before the status line and
			// headers, and in state 1 once they are written.
			if (!StringUtil.isBlank(td.statusCode)) {
				sink.setState(0);
			}
			
			// Force the FireDisconnect test to throw an exception
			//
			if (td.fireDisconnect || td.fireTimeout) {
				// The error message is "Disconnect error" unless a FireTimeout directive on this
				// line changed it to "Timeout".
				sink.setState(1, errorMessage);
				throw new TestFailedException(errorMessage);
			}
			
			// Close connections with reset error message
			//
			if (td.resetConnection)
				throw new TestFailedException("Cannot conclude ssl handshake. Cause: Connection reset.");
			
			// StatusWriter
			//	
			if (!StringUtil.isBlank(td.statusCode)) {
				sink.writeStatusLine("1.1", StringUtil.truncate(td.statusCode, 200),
									 StringUtil.defaultIfNull(td.statusMessage, ""));
			}
			
			// Response header writers
			//
			if (td.hasResponseHeaders())
				validateResponseHeaders(td, sink);
			
			if (!StringUtil.isBlank(td.statusCode)) {
				sink.setState(1);
			}
			
			// Put the response data in a string for writing
			//
			if (td.hasResponseLines())
				tempresp = collectResponseLines(td);
			else if (!StringUtil.isBlank(td.streamResponse)) {
				try {
					fs = new FileInputStream(td.streamResponse);
				}
				catch (Exception ex) {
					Reporter.getInstance().report(ErrorBuilder.build(ex, new MessageBuilder.Builder().text("Could not access " + td.streamResponse + ": " + StringUtil.describe(ex)).build()));
				}
			}
			
			// Execute the Validator and stream the response
			//
			try {
				// ValidateRequest=BodyText (use this to validate the request)
				if (!StringUtil.isBlank(tempreq)) {
					// Request validation runs before the request text is sent to the sink on
					// channel 0; the response then goes to the connection's output stream on
					// channel 1.
					validateBody(tempreq, content, td);
					
					byte[] rdata = (td.encodeRequest ? StringUtil.encodeBytes(tempreq) : StringUtil.toBytes(tempreq, encoding));
					transferBytes(sink, rdata, null, 0, this.connection.getBufferSize());
				}
				if (fs == null)
					transferBytes(sink, (td.encodeResponse ? StringUtil.encodeBytes(tempresp) : StringUtil.toBytes(tempresp, encoding)), connection.getOutputStream(), 1, this.connection.getBufferSize());
				else
					transferStream(sink, fs, connection.getOutputStream(), 1, this.connection.getBufferSize());
			}
			catch (Exception ex) { Reporter.getInstance().report(ex); }
			finally { if (fs != null) try { fs.close(); } catch (Exception ex) { } }
			
			// Throw an IncompleteResponseException, since not all of the elements were present.
			//
			if (td.incompleteResponse)
				throw new IncompleteResponseException("Http response data is incomplete.");
			
			// Check whether or not connection interrupted if expected
			if (td.interrupted) {
				// With an Interrupted directive, the request succeeds only by throwing; if
				// interrupt was not called, a report is made instead.
				if (interrupted)
					throw new TestFailedException("Interrupted.");
				Reporter.getInstance().report("Expected the connection to be interrupted, but interrupt() was not called");
			}
		}
		catch (IncompleteResponseException ex) {
			// IncompleteResponseException is rethrown before the TdsIoException handler, so it
			// passes through without clearing the shared file state.
			throw ex;
		}
		catch (TdsIoException ex) {
			// Any other validation failure clears the shared script state, so the next request
			// loads the script again.
			clearState();
			if (debugEnabled)
				System.out.println("Request failed validation: " + StringUtil.describe(ex));
			throw ex;
		}
	}
	
// Parsing
// ---------------------------------------------------------------

	private String[] splitWorkingLine() throws TdsIoException {
		
		// The working line is the shared file cursor; every directive range parsed afterwards is
		// made relative to this index.
		workingLine = fileState.lineIndex;
		if(workingLine >= fileState.lines.length) {
			Reporter.getInstance().report("The working line: " + workingLine + " is greater than file lines.");
			return new String[0];
		}
		String data = fileState.lines[workingLine];
		
		String[] elements = StringUtil.split(data, "|");
		for (int i = 0; i < elements.length; i++) {
			// Convert escaped tokens back
			elements[i] = StringUtil.replace(elements[i], "%7C", "|");
			elements[i] = StringUtil.replace(elements[i], " =", "=");
		}
		
		// Reset the next index unless a nextdata directive sets it
		fileState.lineIndex = 0;
		
		for (String element : elements) {
			if (StringUtil.startsWith(element, "nextdata=", true)) {
				// The next index is relative to the working line
				fileState.lineIndex = workingLine + StringUtil.parseInt(element.substring(9));
				// Only the first nextdata directive on the line counts.
				break;
			}
		}
		
		return elements;
	}
	
	private void parseDirectives(TestDirectives td, String[] data) throws TdsIoException	{
		
		for (String element : data)	{
			String test = element.trim();
			String temp = test.toLowerCase();
			
			// Parse out the RequestHeaders block
			if (temp.startsWith("requestheaders="))	{
				String val = test.substring(15);
				// The comma must come after at least one character; "=,5" or a value with no comma
				// leaves the range fields untouched.
				if (val.indexOf(",") > 0) {
					td.requestHeadersStart = StringUtil.parseInt(val.substring(0, val.indexOf(",")).trim());
					// Offsets are relative to the working line. Example: working line 10 and
					// RequestHeaders=2,5 give 13,16, which the loops below read as
					// lines[12]..lines[15]. A value of -1, or one that would not land past line 0,
					// is kept as given.
					if (td.requestHeadersStart != -1 && td.requestHeadersStart + workingLine + 1 > 0)
						td.requestHeadersStart += workingLine + 1;						
					td.requestHeadersEnd   = StringUtil.parseInt(val.substring(val.indexOf(",") + 1).trim());
					if (td.requestHeadersEnd != -1 && td.requestHeadersEnd + workingLine + 1 > 0)
						td.requestHeadersEnd += workingLine + 1;

				}
			}
			// Parse out the RequestLines block
			else if (temp.startsWith("requestlines=")) {
				String val = test.substring(13);
				if (val.indexOf(",") > 0) {
					td.requestLinesStart = StringUtil.parseInt(val.substring(0, val.indexOf(",")).trim());
					if (td.requestLinesStart != -1 && td.requestLinesStart + workingLine + 1 > 0)
						td.requestLinesStart += workingLine + 1;						
					td.requestLinesEnd   = StringUtil.parseInt(val.substring(val.indexOf(",") + 1).trim());
					if (td.requestLinesEnd != -1 && td.requestLinesEnd + workingLine + 1 > 0)
						td.requestLinesEnd += workingLine + 1;
				}
			}
			// Parse out the ResponseLines block
			else if (temp.startsWith("responselines=")) {
				String val = test.substring(14);
				if (val.indexOf(",") > 0) {
					td.responseLinesStart  = StringUtil.parseInt(val.substring(0, val.indexOf(",")).trim());
					if (td.responseLinesStart != -1 && td.responseLinesStart + workingLine + 1 > 0)
						td.responseLinesStart += workingLine + 1;						
					td.responseLinesEnd    = StringUtil.parseInt(val.substring(val.indexOf(",") + 1).trim());
					if (td.responseLinesEnd != -1 && td.responseLinesEnd + workingLine + 1 > 0)
						td.responseLinesEnd += workingLine + 1;
				}
			}
			// Parse out the ResponseHeaders block
			else if (temp.startsWith("responseheaders=")) {
				String val = test.substring(16);
				if (val.indexOf(",") > 0) {
					td.responseHeadersStart  = StringUtil.parseInt(val.substring(0, val.indexOf(",")).trim());
					if (td.responseHeadersStart != -1 && td.responseHeadersStart + workingLine + 1 > 0)
						td.responseHeadersStart += workingLine + 1;						
					td.responseHeadersEnd    = StringUtil.parseInt(val.substring(val.indexOf(",") + 1).trim());
					if (td.responseHeadersEnd != -1 && td.responseHeadersEnd + workingLine + 1 > 0)
						td.responseHeadersEnd += workingLine + 1;
				}
			}
			// Parse out the ValidateRequest type
			else if (temp.startsWith("validaterequest="))
				td.validateRequest = test.substring(16).trim();
			
			// Parse out the CaseInsensitive Flag
			else if (temp.equals("caseinsensitive"))
				td.caseSensitive = false;
			
			// Parse out the IgnoreOrder Flag
			else if (temp.equals("ignoreorder"))
				td.ignoreOrder = true;
			
			// Parse out the ValidateReqestHeaders Flag
			else if (temp.equals("validaterequestheaders"))
				td.validateRequestHeaders = true;
			
			// Parse out the EncodeRequest Flag
			else if (temp.equals("encoderequest"))
				td.encodeRequest = true;
			
			// Parse out the EncodeResponse Flag
			else if (temp.equals("encoderesponse"))
				td.encodeResponse = true;
			
			// Parse out the StatusCode
			else if (temp.startsWith("statuscode="))
				td.statusCode = test.substring(11).trim();
			
			// Parse out the StatusMessage
			else if (temp.startsWith("statusmessage="))
				td.statusMessage = test.substring(14).trim();
			
			// Parse out the string that contains the requested URL
			else if (temp.startsWith("validateurl="))
				td.validateUrl = test.substring(12).trim();
			
			// Parse out a string that contains the HTTP method
			else if (temp.startsWith("validatehttpmethod="))
				td.setHttpMethod(test.substring(19).trim());
			
			// Parse out a flag that indicates the component should disconnect during a read
			else if (temp.equals("firedisconnect"))
				td.fireDisconnect = true;
			
			// Parse out a flag that indicates the component should timeout during a read
			else if (temp.equals("firetimeout")) {
				td.fireTimeout = true;
				errorMessage = "Timeout";
			}
			
			// Parse out a flag that indicates the component should normalize newlines in
			// the comparison of the expected response and the actual response
			else if (temp.equals("normalizenewlines"))
				td.normalizeNewlines = true;
			
			// Parse out a flag that indicates the connection should be reset
			else if (temp.equals("resetconnection"))
				td.resetConnection = true;
			
			// Parse out a flag that indicates the component should get interrupted.
			else if (temp.equals("interrupted"))
				td.interrupted = true;
			
			// Parse out a flag that indicates the incomplete Response.
			else if (temp.equals("incompleteresponse"))
				td.incompleteResponse = true;
			
			// Parse out header names to skip
			else if (temp.startsWith("skipheaders=")) {
				String val = temp.substring(12);
				if (val.contains(";"))
					td.skipHeaders = StringUtil.split(val, ";");
				else
					td.skipHeaders = StringUtil.split(val, ",");
				
			}
			
			// Parse out header names that should not be present
			else if (temp.startsWith("disallowedheaders="))
				td.disallowedHeaders = StringUtil.split(temp.substring(18), ";");
			
			// Parse out URL Parameters to skip
			else if (temp.startsWith("skipurlparameters="))
				td.skipUrlParameters = StringUtil.split(temp.substring(18), "+");
			
			// Parse out request elements to skip
			else if (temp.startsWith("skiprequestelements="))
				td.skipRequestElements = StringUtil.split(temp.substring(20), "+");			
			
			// Parse out the file to stream as the response
			else if (temp.startsWith("streamresponse="))
				td.streamResponse = StringUtil.resolvePath(StringUtil.getBasePath(connectionId), test.substring(15));
		}
	}
	
	// Validation of Request Data
	// ---------------------------------------------------------------
	
	// Compares equality of the original URL with the sent one.
	private void validateUrl(TestDirectives td) throws TdsIoException {
		compareValues(td, td.validateUrl, connection.getDescription());
	}
	
	// Compares equality of the original URL with the one requested by the component
	public static void compareValues(Object o, String srcbuff, String cmpbuff) throws TdsIoException {
		TestDirectives td = (TestDirectives)o;
		String extraDetails  = (td != null ? (".\r\nLines: " + td.requestLinesStart + "-" + td.responseLinesStart) : "");
		UrlParameterComparator uc = new UrlParameterComparator();
		if (td != null) uc.setSkipParameters(td.skipUrlParameters); 
		
		StringBuilder sb = new StringBuilder();
		
		if(!uc.compare(srcbuff, cmpbuff, sb))
			Reporter.getInstance().report(sb + extraDetails);		
	}
	
	private static boolean containsAny(String[] skipRequest, String name)	{
		for (String s : skipRequest) {
			if (StringUtil.startsWith(name, s, true))
				return true;
		}
		
		return false;
	}
	
	private void validateRequestHeaders(TestDirectives td, ResponseSink sink) throws TdsIoException {
		
		int validated = 0;
		int totalNumHeaders = 0; // needed to compute number of headers we are expecting
		StringBuilder missingHeaders = new StringBuilder();
		
		// Ranges are 1-based and inclusive, so the else branch runs for a usable range; otherwise
		// only the DisallowedHeaders check can apply.
		if(!(td.requestHeadersEnd > (td.requestHeadersStart - 1) && (td.requestHeadersStart - 1) > -1 && td.requestHeadersEnd <= td.lines.length)) {
			if (td.disallowedHeaders.length > 0) {
				ArrayList<String> present = new ArrayList<String>();
				// Just the names of the request headers
				Enumeration<?> allHeaders = connection.getRequestHeaders().keys();
				HashSet<String> normalized = new HashSet<String>();
				while (allHeaders.hasMoreElements()) {
					String e = (String)allHeaders.nextElement();
					normalized.add(StringUtil.normalizeHeaderName(e));
				}
				for (String dh : td.disallowedHeaders) {
					// Both the request header names and the disallowed names are normalized before
					// lookup.
					if (normalized.contains(StringUtil.normalizeHeaderName(dh)))
						present.add(dh);
				}
				
				// It is expected that the disallowed headers not be present.
				if (present.size() > 0)
					Reporter.getInstance().report("Disallowed headers were present in the submitted request: " + StringUtil.join(present, ";"));
			}
			else // Our test is defective in that it doesn't specify proper request headers
				Reporter.getInstance().report("There is a problem with the test. Please make sure the RequestHeaders are set properly.");
		}
		else {
			Hashtable<String,String> rh = connection.getRequestHeaders();
			// The expected count is the number of lines scanned. Skipped headers and lines that are
			// not headers lower it, and validated headers raise the tally compared against it at
			// the end.
			totalNumHeaders = td.requestHeadersEnd - td.requestHeadersStart + 1;
			
			// the core of the validation check
			// Scan over the request headers.
			for (int i = td.requestHeadersStart - 1; i < td.requestHeadersEnd; i++)	{
				if(totalNumHeaders == 0) // break the loop if there are no more headers left
					break;	
				
				String element = td.lines[i];
				// A line that starts with ":" is neither counted nor echoed. A line with no colon
				// is reported unless it contains "HTTP", which lets a request line sit inside the
				// header block.
				if(element.startsWith(":") || element.indexOf(':') < 0)
					totalNumHeaders--;
				if(!element.startsWith(":")) {
					if(element.indexOf(':') < 0)	{
						if(!element.contains("HTTP")) {
							Reporter.getInstance().report("The request header (" + element + ") is not valid.");
						}
					}
					else {
						String name = element.substring(0, element.indexOf(":"));
						String value = element.substring(element.indexOf(":") + 1).trim();
						 
						// Add the header and value to the response to be echoed for later retreival
						sink.addHeader("HttpOfflineTestRequestHeaders:" + name.toLowerCase(), value);
						
						// Ignore any headers that are to be skipped
						//
						if (StringUtil.contains(td.skipHeaders, name.toLowerCase()))
							totalNumHeaders--;
						else { 
							/* Host, User-Agent and Content-Length are accepted without comparing values */
							
							if (!StringUtil.equalsIgnoreCase(name, "Host") && !StringUtil.equalsIgnoreCase(name, "User-Agent") 
								&& !StringUtil.equalsIgnoreCase(name, "Content-Length")) {
								// Accept-Encoding counts as validated only for exactly "gzip,
								// deflate" (ignoring case); any other value falls through without
								// counting.
								if(StringUtil.equalsIgnoreCase(name, "Accept-Encoding") && StringUtil.equalsIgnoreCase(value, "gzip, deflate"))
									validated ++;
								else if(StringUtil.equalsIgnoreCase(name, "Cookie")){
									boolean validatedCookie = false;
									Enumeration<?> cookieNames = connection.getCookies().keys();
									while(cookieNames.hasMoreElements())
									{
										String s1 = (String)cookieNames.nextElement();
										if(StringUtil.contains(value, s1 + "=", true))
										{
											validatedCookie = true;
											break;
										}
									}
									// The Cookie header is reported only when no cookie name
									// matched and the connection's cookie list is empty. It counts
									// as validated either way.
									if(!validatedCookie && connection.getCookieList().size() == 0)
										Reporter.getInstance().report("Cookie header is present in the test file but no cookies were found in the request.");
									validated ++;
								} else if (StringUtil.equalsIgnoreCase(name, "Accept"))
								{
									String acceptHeaderVal = "";
									Enumeration<?> headerNames = rh.keys();
									while(headerNames.hasMoreElements())
									{
										String currentHeader = (String)headerNames.nextElement();
										if(StringUtil.equalsIgnoreCase(name, currentHeader))
										{
											acceptHeaderVal = rh.get(currentHeader);
											break;
										}
									}
									if(!StringUtil.equalsIgnoreCase(acceptHeaderVal, value))
										Reporter.getInstance().report("Accept header value mismatch, expected: " + value + " but found: " + acceptHeaderVal);
									validated++;
								}
								else {
									// When we've collected request headers do they validate formally?
									if(rh.containsKey(name))
									{
										String currentVal = rh.get(name);
										
										// OAuth timestamps, nonces and signatures change per
										// request, so both sides are masked before comparing. This
										// only happens for a header named exactly "Authorization".
										if (name.equals("Authorization") && value.contains("OAuth"))	{
											value = maskOAuthValues(value);
											currentVal = maskOAuthValues(currentVal);	
										}
										else if (StringUtil.equalsIgnoreCase(rh.get("Authorization"), value)) {
											validated++;
											continue;
										}
									
										if (!currentVal.equals(value))
											Reporter.getInstance().report("The request header (" + name + ") value does not match.", value, currentVal);
										else
											validated++;
									}
									else
										missingHeaders.append(name).append(" ");
								}
							}
							else
								validated++;
						}
					}
				}
			}
			if(validated < totalNumHeaders)
				Reporter.getInstance().report("There were test file headers that did not validate against the submitted request: " + missingHeaders);
		}
	}
	
	private String collectRequestLines(TestDirectives td) throws TdsIoException {
		
		StringBuilder requestBuffer = new StringBuilder();
		
		// Ranges are 1-based and inclusive: start must be at least 1 and end must be no less than
		// start and no more than the line count.
		if(!(td.requestLinesEnd > (td.requestLinesStart - 1) && (td.requestLinesStart - 1) > -1 && td.requestLinesEnd <= td.lines.length))
			Reporter.getInstance().report("There is a problem with the test. Please make sure the RequestLines are set properly.");
		else {
			for(int i = td.requestLinesStart - 1; i < td.requestLinesEnd; i++) {
			
				requestBuffer.append(td.lines[i]);
				// CRLF is appended after every line, including the last, unless the connection
				// uses plain newlines; then a LF goes between lines.
				if (!connection.isPlainNewlines())
					requestBuffer.append("\r\n");
				else if (i < td.requestLinesEnd - 1)
					requestBuffer.append("\n");
			}
		}
		
		return requestBuffer.toString();
	}
	
	private void validateResponseHeaders(TestDirectives td, ResponseSink sink) throws TdsIoException {
		
		// A response-header line that starts with ":" switches the separator from ": " to ":" for
		// all following lines in the block.
		String fieldSep = ": ";
		
		if(!(td.responseHeadersEnd > (td.responseHeadersStart - 1) && (td.responseHeadersStart - 1) > -1 && td.responseHeadersEnd <= td.lines.length))
			Reporter.getInstance().report("There is a problem with the test. Please make sure the ResponseHeaders are set properly.");
		else {

			// Get the response headers from the offline file.
			for (int i = td.responseHeadersStart - 1; i < td.responseHeadersEnd; ++i)	{
				String element = td.lines[i];
				if(element.startsWith(":"))
					fieldSep = ":";
				else {
					try {
						// Write the value to the header
						//
						int sepIndex = element.indexOf(fieldSep);
						// A line without the separator gives an index of -1, so substring throws;
						// this is caught and reported as a test problem rather than ending the
						// loop.
						String key = element.substring(0, sepIndex);
						String value = element.substring(sepIndex + fieldSep.length());
						sink.addHeader("HttpOfflineTestResponseHeaders:" + key.toLowerCase(), value);
						
						// Write the value to the cookie list if we found one
						if (StringUtil.equalsIgnoreCase(key, "Set-Cookie")) {
							// A Set-Cookie value is split at its first "=" into name and value; if
							// there is no "=", the exception goes to the catch below.
							int equals = value.indexOf("=");
							sink.addCookie(value.substring(0, equals), value.substring(equals + 1), 
										   null, null, null, false);
						}
					}
					catch (Exception ex) {
						Reporter.getInstance().report(ErrorBuilder.build(ex, new MessageBuilder.Builder().text("There is a problem with the test. Please make sure the ResponseHeaders are specified properly. " + StringUtil.describe(ex)).build()));
					}
				}
			}
		}
	}
	
	private String collectResponseLines(TestDirectives td) throws TdsIoException {
		
		StringBuilder responseBuffer = new StringBuilder();
		
		// See if we have the indexes of the data lines
		// valid indices?
		if (!(td.responseLinesEnd > (td.responseLinesStart - 1) && (td.responseLinesStart - 1) > -1 && td.responseLinesEnd <= td.lines.length))
			Reporter.getInstance().report("There is a problem with the test. Please make sure the ResponseLines are set properly.");
		else {
			// Fill the string buffer with our collected response 
			for (int i = td.responseLinesStart - 1; i < td.responseLinesEnd; i++) {

				responseBuffer.append(td.lines[i]);
				if (!connection.isPlainNewlines())
					responseBuffer.append("\r\n");
				else if (i < td.responseLinesEnd - 1)
					responseBuffer.append("\n");
			}
		}
		
		return responseBuffer.toString();
	}

	/**
	 * Compares the submitted body against the collected request lines using the ValidateRequest
	 * mode (url, xml, json, ndjson/ldjson/jsonlines/jsonl, text); any other mode is reported as
	 * unsupported. A null body is reported but processing continues.
	 */
	private void validateBody(String fileContent, Object bodyContent, TestDirectives td) throws TdsIoException {
		
		if (bodyContent == null)
			Reporter.getInstance().report("Component failed to submit postdata when postdata was expected.");
		
		byte[] rbytes = (bodyContent instanceof byte[] ? (byte[])bodyContent : null);
		String rtext = (bodyContent instanceof String ? (String)bodyContent : StringUtil.decode(rbytes));
		String elementName;
		
		String currentRequest = null;
		String checkRequest = td.validateRequest.toLowerCase();
		
		// Valid that the POSTed URL is correct
		if (checkRequest.equals("url")) {
			
			elementName  = "URL?";
			
			String originalURL = (td.encodeRequest ? StringUtil.encodeUrl(fileContent).trim() : fileContent.trim());
			
			elementName  = elementName + originalURL;
			compareValues(td, elementName, ("URL?" + rtext.trim()));
		}
		else if (checkRequest.equals("xml")) {
							
			currentRequest = rtext;
			String extraDetails = " Lines: " + td.requestLinesStart + "-" + td.requestLinesEnd + ".";
			compareXml(currentRequest, fileContent, td.caseSensitive, td.ignoreOrder, td.skipRequestElements, extraDetails);
		}
		else if (checkRequest.equals("json")) {
			
			currentRequest = rtext;
			String extraDetails = " Lines: " + td.requestLinesStart + "-" + td.requestLinesEnd + ".";
			compareJson(currentRequest, fileContent, td.caseSensitive, td.ignoreOrder, td.skipRequestElements, extraDetails);
		}
		else if (checkRequest.equals("ndjson") || checkRequest.equals("ldjson") 
				|| checkRequest.equals("jsonlines") || checkRequest.equals("jsonl")) {
			
			// Line-delimited JSON is compared line by line. A count mismatch is reported, and the
			// loop then compares the lines both sides have.
			String[] requestLines    = StringUtil.split(rtext, true, "\n");
			String[] expectedRequest = StringUtil.split(fileContent, true, "\n");
			
			if (requestLines.length != expectedRequest.length)
				Reporter.getInstance().report("Unable to validate " + td.validateRequest + " request. The number of submitted lines does not match the number of lines in the file.", 
											  StringUtil.formatInt(requestLines.length), StringUtil.formatInt(expectedRequest.length));
			
			for (int i = 0; i < requestLines.length && i < expectedRequest.length; i++) {
				currentRequest = requestLines[i];
				String extraDetails = " Lines: " + td.requestLinesStart + "-" + td.requestLinesEnd + "; JSON line index: " + i + ".";
				compareJson(currentRequest, expectedRequest[i], td.caseSensitive, td.ignoreOrder, td.skipRequestElements, extraDetails);
			}
		}
		else if (checkRequest.equals("text")) {
			
			String currentText = null;
						
			if (td.encodeRequest) {
				if (rbytes != null)
					currentText = StringUtil.bytesToString(rbytes);
				else { 
					currentText = StringUtil.encodeText(rtext.trim());
				}
			}
			else {
				// Without EncodeRequest, the raw bytes are decoded with the connection encoding.
				// The trimmed submitted text is used only when that result is blank.
				currentText = StringUtil.decode(rbytes, connection.getEncoding());
				// Fall back to the submitted text
				if (StringUtil.isBlank(currentText) && rtext != null)
					currentText = rtext.trim();
			}
			
			String expectedText = fileContent;
			// Without plain newlines the collected lines end in CRLF, so the expected text is
			// trimmed to drop the trailing one.
			if (!connection.isPlainNewlines())
				expectedText = expectedText.trim();
			
			// With NormalizeNewlines, both sides use LF, but only the submitted text is trimmed
			// afterwards.
			if (td.normalizeNewlines) {
				currentText  = currentText.replace("\r\n", "\n");
				expectedText = expectedText.replace("\r\n", "\n");
				currentText  = currentText.trim();
			}
			
			// Check with or without respect to case as directed.
			boolean equal = (td.caseSensitive && expectedText.equals(currentText) || !td.caseSensitive && StringUtil.equalsIgnoreCase(expectedText, currentText));
			
			if (!equal)
				Reporter.getInstance().report("The submitted request text does not match the expected request text. Lines: " + td.requestLinesStart + "-" + td.requestLinesEnd + ".",
											  fileContent.trim(), currentText);
		}
		else
			Reporter.getInstance().report("Unable to validate a request of type " + td.validateRequest + ". Only XML, JSON, NDJSON, URL and TEXT are currently supported.");
	}
	
	public void compareXml(String request, String file, boolean caseSensitive, boolean ignoreOrder, String[] skipRequestElements, String extraDetails) throws TdsIoException {
		
		XmlNavigator xc = new XmlNavigator();
		XmlNavigator xf = new XmlNavigator();
		
		// Set the navigators to not resolve an incorrect XPath
		xc.setOption("ResolveXPathOnSet=false");
		xf.setOption("ResolveXPathOnSet=false");
		
		// Load our XML
		xc.load(request);
		xf.load(file);
		
		// Roll to the root elements.
		xc.moveTo("/[1]");
		xf.moveTo("/[1]");
		
		try {
			compareXmlNodes(xc, xf, caseSensitive, ignoreOrder, skipRequestElements);
		}
		catch (ComparisonException ex) {
			Reporter.getInstance().report(ex.message + extraDetails, ex.expected, ex.actual);
		}
		catch(TdsIoException ex) {
			Reporter.getInstance().report(ex.getMessage() + extraDetails);
		}
	}
	
	private void compareXmlNodes(XmlNavigator xc, XmlNavigator xf, boolean caseSensitive, boolean ignoreOrder, String[] skipRequestElements) throws TdsIoException, ComparisonException	{
		
		String additionalComment = (ignoreOrder ? "" : " Try using IgnoreOrder property instead.\r\n");
		String fileTagName = xf.getName();
		
		// Validate the prefix of the node name
		//
		String fileTagPrefix = xf.getPrefix();
		String compTagPrefix = xc.getPrefix();
		
		// The comparison is strict: prefix, name, child count and attribute count must all match
		// before any values or children are compared.
		if (!((!caseSensitive && fileTagPrefix.equalsIgnoreCase(compTagPrefix)) || (caseSensitive && fileTagPrefix.equals(compTagPrefix))))
			throw new ComparisonException("The prefix of element '" + fileTagName + "' does not match." + additionalComment, fileTagPrefix, compTagPrefix);
		
		// Compare the names
		//
		String compTagName = xc.getName();
		if (!((!caseSensitive && fileTagName.equalsIgnoreCase(compTagName)) || (caseSensitive && fileTagName.equals(compTagName))))
			throw new ComparisonException("Element name does not match. " + additionalComment, fileTagName, compTagName);
			
		// Now validate child counts
		//
		int childCountFile = xf.getChildCount();
		int childCountComp = xc.getChildCount();
		if (childCountFile != childCountComp) 
			throw new ComparisonException("The child count of the element '" + fileTagName + "' does not match." + additionalComment, StringUtil.formatInt(childCountFile), StringUtil.formatInt(childCountComp));
		
		// Validate attributes
		//
		int attrCountFile = xf.getAttributeCount();
		int attrCountComp = xc.getAttributeCount();
		if (attrCountFile != attrCountComp)
			throw new ComparisonException("The attribute count of the element '" + fileTagName + "' does not match." + additionalComment, StringUtil.formatInt(attrCountFile), StringUtil.formatInt(attrCountComp));
		
		// Compare the attribute data
		//
		String attrNameFile = null;
		String attrNameComp = null;
		String attrPrefFile = null;
		String attrPrefComp = null;
		String attrTextFile = null;
		String attrTextComp = null;
		
		// Process the attribute information for the file
		for (int i = 0; i < attrCountFile; i++) {
			attrNameFile = xf.getAttributeName(i);
			attrNameComp = null;
			
			attrPrefFile = xf.getAttributePrefix(i);
			attrPrefComp = null;

			attrTextFile = xf.getAttributeValue(i);
			attrTextComp = null;

			// Walk the comparison attributes looking for equal entries of name and prefix
			for (int c = 0; c < attrCountComp; c++) {
				String candidateName = xc.getAttributeName(c);
				// Compare names, prefixes, and attributes
				if (StringUtil.equalsIgnoreCase(attrNameFile, candidateName)) {
					attrNameComp = candidateName;
					// We found a matching name, compare prefixes
					attrPrefComp = xc.getAttributePrefix(c);
					if (StringUtil.equalsIgnoreCase(attrPrefFile, attrPrefComp)) {
						// We found a matching prefix, get the attribute value
						attrTextComp = xc.getAttributeValue(c);
						break;
					}
				}
			}

			if (attrNameComp == null) {
				// Missing attribute
				String message = StringUtil.formatMessage("Element attribute not found. Expected element '{0}' to have attribute '{1}' but no matching attribute was found.", 
															new String[] {fileTagName, attrNameFile});
				throw new TestFailedException(message);
			}
			// Compare the attribute names
			// 
			else if (!((!caseSensitive && attrNameFile.equalsIgnoreCase(attrNameComp)) || (caseSensitive && attrNameFile.equals(attrNameComp))))
				throw new ComparisonException("The attribute of the element '" + fileTagName + "' does not match.", attrNameFile, attrNameComp);
			//
			// Compare the attribute prefixes
			else if (!((caseSensitive && attrPrefFile.equals(attrPrefComp)) || (!caseSensitive && StringUtil.equalsIgnoreCase(attrPrefFile, attrPrefComp))))
				throw new ComparisonException("The prefix '" + attrNameFile + "' of the attribute in the element '" + fileTagName + "' does not match.", attrPrefFile, attrPrefComp);
			// 
			// Compare the attribute values
			else if (!(attrTextFile.equals(attrTextComp)))
				throw new ComparisonException("The value of the attribute '" + attrNameFile + "' in the element '" + fileTagName + "' does not match.", attrTextFile, attrTextComp);
		}
		
		// Compare the elements values
		// 
		String tagTextFile = xf.getValue();
		String tagTextComp = xc.getValue();
		
		// Special check for skip elements
		if (!containsAny(skipRequestElements, fileTagName) && !(tagTextFile.equals("*")) && !tagTextFile.equals(tagTextComp))
			throw new ComparisonException("The value of the element '" + fileTagName + "' does not match." + additionalComment, tagTextFile, tagTextComp);
		
		// Finally compare the children
		//

		// Create a collection of the keys utilized in a multi-element (array?) test
		HashSet<String> compActivity = new HashSet<String>();
		
		// If there are no children, then this block shouldn't get executed
		for (int i = 0; i < childCountFile; i++) {
			// Get a movable loop-invariant value for the file and comparison trees
			String parentFileXPath = xf.getPath();
			String parentCompXPath = xc.getPath();
			
			if (ignoreOrder) {
				String fTagName = xf.getChildName(i);
				String fTagPrefix = xf.getChildPrefix(i);
				// strip the prefix out of the name (if present)
				if (!fTagPrefix.equals(""))
					fTagName = fTagName.replace(fTagPrefix + ":", "");
				String xPathFile = parentFileXPath + "/" + fTagName;
				String xPathComp = parentCompXPath + "/" + fTagName;
								
				// Roll to the XPath of the element we wish to compare in the comparison document
				if (!xc.exists(xPathComp)) 
					throw new TestFailedException(StringUtil.formatMessage("Element XPath not found. Expected element '{0}' to have parent '{1}' but no matching XPath was found.", new String[] {fTagName, xf.getParentPath()}));
				
				if (!compActivity.contains(fTagName)) {
					// See if this is a selector element, like in an array
					if (xf.exists(xPathFile + "[2]")) {
						compActivity.add(fTagName);
						// We need to ensure count matches between document elements
						int fChildCountThroughRecursion = childCountFile;
						int cChildCountThroughRecursion = childCountComp;
						// Counts the children of each side whose prefix-stripped name equals this
						// tag, by removing all non-matching ones from the totals.
						for (int j = 0; j < childCountFile; j++) {
							// Examine the current element's name for match
							if (!StringUtil.equalsIgnoreCase((xf.getChildName(j).replace(fTagPrefix + ":", "")), fTagName) )
								fChildCountThroughRecursion--;
							// Parse the comparison document for all the nodes matching the X Path
							if (!StringUtil.equalsIgnoreCase((xc.getChildName(j).replace(fTagPrefix + ":", "")), fTagName))
								cChildCountThroughRecursion--;
						}
						
						if (fChildCountThroughRecursion != cChildCountThroughRecursion)
							throw new ComparisonException("The size of the array '" + fTagName + "' does not match.", StringUtil.formatInt(fChildCountThroughRecursion), StringUtil.formatInt(cChildCountThroughRecursion));
						
						// Now we should have the count of matching elements for the file
						// and comparison trees.  Since the count is the same, we just
						// have to find equal entries in case the collections are sorted
						// differently to validate the entire data tree of the element.
						HashSet<Integer> compared = new HashSet<Integer>(); // indices of comparison elements already matched
						// Each expected array item must match some comparison item not already
						// used. Items are tried in order, and the first match claims that index.
						for (int j = 1; j <= fChildCountThroughRecursion; j++) {
							String childIterationLocationFile = xPathFile + "[" + j + "]";
							Exception compareException = null;
							// Now find the matches in the comparison document
							for (int k = 1; k <= cChildCountThroughRecursion; k++) {
								if(!compared.contains(k)) {
									String childIterationLocationComp = xPathComp + "[" + k + "]";
									xf.moveTo(childIterationLocationFile);
									xc.moveTo(childIterationLocationComp);
									try {
										// Compare the children ignoring order
										compareXmlNodes(xc, xf, caseSensitive, true, skipRequestElements);
										// If we get here, we have no exceptions, so
										// record that we've hit a match.
										compareException = null;
										compared.add(k);
										break;
									}
									catch (TdsIoException tex) { compareException = tex; }
									catch (ComparisonException cex) { compareException = cex; }
								}
							}
							if (compareException != null) {
								xf.moveTo(childIterationLocationFile);
								throw new TestFailedException(StringUtil.formatMessage("Array elements do not match. Expected array element '{0}' to have element '{1}', but no equal element was found.", 
																						new String[] {xf.getParentPath(), xf.getCurrentName()}));
							}
						}
					}
					else {
						xf.moveTo(xPathFile);
						xc.moveTo(xPathComp);
						compareXmlNodes(xc, xf, caseSensitive, true, skipRequestElements);
					}
				}
			}
			else {
				// Set the current position to pointer to element 'i' and compare
				xf.moveTo(parentFileXPath + "/[" + (i + 1) + "]");
				xc.moveTo(parentCompXPath + "/[" + (i + 1) + "]");
				compareXmlNodes(xc, xf, caseSensitive, false, skipRequestElements);
			}
			
			// Subsequent iterations can act upon a reference location
			xc.moveTo(parentCompXPath);
			xf.moveTo(parentFileXPath);
			
		} // End of iterating through each child node			
	}

	public void compareJson(String currentRequest, String originalRequest, boolean caseSensitive, boolean ignoreOrder, String[] skipRequestElements, String extraDetails) throws TdsIoException {
		
		JsonNavigator xc = new JsonNavigator();
		JsonNavigator xf = new JsonNavigator();
		
		// Load our json
		xc.load(currentRequest);
		xf.load(originalRequest);
		
		// Roll to the root elements.
		xc.moveTo("/");
		xf.moveTo("/");
		
		try {
			compareJsonNodes(xc, xf, caseSensitive, ignoreOrder, skipRequestElements);
		}
		catch (ComparisonException ex) {
			Reporter.getInstance().report(ex.message + extraDetails, ex.expected, ex.actual);
		}
		catch(TdsIoException ex) {
			Reporter.getInstance().report(ex.getMessage() + extraDetails);
		}
	}
	
	private void compareJsonNodes(JsonNavigator xc, JsonNavigator xf, boolean caseSensitive, boolean ignoreOrder, String[] skipRequestElements) throws TdsIoException, ComparisonException {
		
		String additionalComment = (ignoreOrder ? "" : " Try using IgnoreOrder property instead.\r\n");
		String fileTagName = xf.getName();
				
		// Compare the names
		String compTagName = xc.getName();
		
		if (!((!caseSensitive && fileTagName.equalsIgnoreCase(compTagName)) || 
			  (caseSensitive && fileTagName.equals(compTagName))))
			throw new ComparisonException("Element name does not match." + additionalComment, fileTagName, compTagName);
			
		// Now validate child counts
		int childCountFile = xf.getChildCount();
		int childCountComp = xc.getChildCount();
		
		if (childCountFile != childCountComp) 
			throw new ComparisonException("The child count of the '" + fileTagName + "' element does not match." + additionalComment, StringUtil.intToString(childCountFile), StringUtil.intToString(childCountComp));
		
		// We found a match, validate value, and then children 
		//
		String tagTextFile = xf.getValue();
		String tagTextComp = xc.getValue();

		if (!containsAny(skipRequestElements, fileTagName) && !(tagTextFile.equals(tagTextComp)))
			throw new ComparisonException("The value of the element '" + fileTagName + "' does not match." + additionalComment, tagTextFile, tagTextComp);

		// Get a movable loop-invariant value for the file and comparison trees
		String parentFilePath = xf.getPath();
		String parentCompPath = xc.getPath();
		
		// Finally compare the children
		//
		
		// Type 1 is an array, type 0 an object
		if (xf.getType() == 1) {
			
			// If there are no children, then this block shouldn't get executed
			HashSet<Integer> compared = new HashSet<Integer>(); // indices of comparison elements already matched

			
			for (int j = 1; j <= childCountFile; j++) {
				// Now find the matches in the comparison document
				String childIterationLocationFile = parentFilePath + "/[" + j + "]";

				if (ignoreOrder) {
					Exception compareException = null;
					// The candidate loop runs to the file's child count, which equals the
					// comparison count because of the check above.
					for (int k = 1; k <= childCountFile; k++) {
						if(!compared.contains(k)) {
							xf.moveTo(childIterationLocationFile);
							xc.moveTo(parentCompPath + "/[" + k + "]");
						
							try  {
								// Compare the children ignoring order
								compareJsonNodes(xc, xf, caseSensitive, true, skipRequestElements);
								// If we get here, we have no exceptions, so
								// record that we've hit a match.
								compareException = null;
								compared.add(k);
								break;
							}
							catch (ComparisonException cex) { compareException = cex; }
							catch (TdsIoException tex) { compareException = tex; }
						}
					}
					if (compareException != null) {
						xf.moveTo(childIterationLocationFile);
						throw new TestFailedException(StringUtil.formatMessage("Array elements do not match. Expected array element '{0}' to have element '{1}', but no equal element was found.", 
																				new String[] {xf.getParentPath(), xf.getCurrentName()}));
					}
				}
				else {
					xf.moveTo(childIterationLocationFile);
					// In ordered mode, the comparison side is moved with the file-side path, so
					// both documents must have the same path layout.
					xc.moveTo(childIterationLocationFile);
					compareJsonNodes(xc, xf, caseSensitive, false, skipRequestElements);
				}
				xc.moveTo(parentCompPath);
				xf.moveTo(parentFilePath);
			}
		}
		else if (xf.getType() == 0) {
			for (int i = 0; i < childCountFile; i++)	{
				
				String fTagName = xf.getChildName(i);
				// Set the current position to pointer to element 'i' and compare
				xf.moveTo(parentFilePath + "/[" + (i + 1) + "]");
				String compTagName_cand = xc.getChildName(i);
				String xPathInc = parentCompPath + "/[" + (i + 1) + "]";
				
				// For objects with IgnoreOrder, the same position is tried first; otherwise the
				// first comparison child with exactly the same name (case-sensitive) is used.
				if (ignoreOrder && !compTagName_cand.equals(fTagName))	{
					// See if we can find a better match
					xPathInc = null;
					for (int j = 0; j < childCountComp; j++) {
						if (xc.getChildName(j).equals(fTagName)) {
							xPathInc = parentCompPath + "/[" + (j + 1) + "]";
							break;
						}
					}
				
					if (xPathInc == null)	{
						// A match actually wasn't found, throw.
						throw new TestFailedException(StringUtil.formatMessage("Element XPath not found. Expected element '{0}' to have parent '{1}' but no matching XPath was found.", 
																												new String[] {fTagName, xf.getParentPath()}));
					}
				}
				
				// Move the comparison to the correct element
				xc.moveTo(xPathInc);
				
				compareJsonNodes(xc, xf, caseSensitive, ignoreOrder, skipRequestElements);
				xc.moveTo(parentCompPath);
				xf.moveTo(parentFilePath);
			}	
		}
	}

	private String maskOAuthValues(String value) {
		
		value = StringUtil.replaceAll(value, "oauth_timestamp=\"\\d*?\"", "oauth_timestamp=\"TIMESTAMP\"");
		value = StringUtil.replaceAll(value, "oauth_nonce=\".*?\"", "oauth_nonce=\"NONCE\"");
		value = StringUtil.replaceAll(value, "oauth_signature=\".*?\"", "oauth_signature=\"CONSTANT_SIGNATURE\"");
		return value;
	}
	
	// Utility
	// ---------------------------------------------------------------
	
	private void transferBytes(ResponseSink sink, byte[] data, OutputStream stream, int channel, int bufferSize) throws Exception {
		
		if (data == null)
			transferStream(sink, null, stream, channel, bufferSize);
		else
			transferStream(sink, new ByteArrayInputStream(data), stream, channel, bufferSize);
	}
	
	private void transferStream(ResponseSink sink, InputStream input, OutputStream stream, int channel, int bufferSize) throws Exception {
		
		try {
			if (input != null) {
				// A buffer size below 1 falls back to 100 KB.
				if (bufferSize < 1)
					bufferSize = 100 * 1024;
				byte[] buffer = new byte[bufferSize];
				
				int read;
				while ((read = input.read(buffer)) != -1) {
				
					// If we're connected to a stream, write to it.
					// Otherwise, pass the data to the supplied sink.
					if (stream != null)
						stream.write(buffer, 0, read);
					else {
						
						// The sink gets a chunk exactly as long as the bytes read; only a short
						// read copies into a new array.
						byte[] chunk = buffer;
						if (read < buffer.length) {
							chunk = new byte[read];
							System.arraycopy(buffer, 0, chunk, 0, read);
						}
						
						sink.writeChunk(channel, read, 10, chunk);
					}
				}
			}
			
			// finish is called even when there is no input, so the channel is always closed off.
			sink.finish(channel);
		}
		finally {
			if (input != null)
				input.close();
			if (stream != null) {
				List<String> streamOptions = connection.getStreamOptions();
				// The output stream is closed after transfer unless a stream option contains
				// CloseStreamAfterTransfer=False.
				if (streamOptions == null || streamOptions.size() == 0 || !StringUtil.containsIgnoreCase(streamOptions, "CloseStreamAfterTransfer=False", true))
				stream.close();
			}
		}
	}
}
