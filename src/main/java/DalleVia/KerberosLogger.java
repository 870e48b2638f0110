/*
 * Forwards channel log and trace messages to an EventLog under the "Kerberos" source with a
 * "[Kerberos]" prefix; traces are written at level 3. After detachLogger every message is dropped.
 */
package DalleVia;

class KerberosLogger extends KerberosChannel
{
	private EventLog logger = null;

	public KerberosLogger(Object inputStream, Object outputStream, EventLog logger)
	{
		super(inputStream, outputStream);
		this.logger = logger;
	}

	@Override
	public void log(int level, String message, String details)
	{
		if (logger != null)
			logger.write(level, "[Kerberos] " + message, "Kerberos");
	}

	@Override
	public void trace(int direction, String description)
	{
		if (logger != null)
			logger.write(3, "[Kerberos] Direction: " + direction + ", Description: " + description, "Kerberos");
	}
	
	public void detachLogger()
	{
		logger = null;
	}

}
