/*
 * Tracks byte counts in both directions of a connection to decide how much may still be sent and
 * when to advertise a larger receive window. On the send side, bytes sent are compared with a
 * window that only grows, and a blocked state is reported once per window value. On the receive
 * side, the window is recalculated when less than a quarter of it remains. Its size doubles, up to
 * maxReceiveWindow, when data is read fast relative to the latency monitor's interval. The
 * constructor reads the latency monitor from the connection, so the connection must not be null.
 */
package DalleVia;

class FlowControl
{
	protected long sendWindow = 0; // bytes that can be written before client is suppose to block
	protected long blockedOffset = 0;
	protected long receiveWindow = 0;
	protected long receiveWindowSize = 0;// dynamically determined
	protected long maxReceiveWindow = 0;
	protected long lastUpdateTime = 0;
	protected long lastUpdateBytes = 0;
	protected TdsConnection connection = null;
	protected long bytesSent = 0;
	protected long bytesRead = 0;
	protected long windowStart = 0;
	protected LatencyMonitor latencyMonitor = null;
	public long getBlockedOffset() { return blockedOffset; }

	public boolean shouldSendBlocked()
	{
		// Returns true only the first time sending stalls at a given window; later calls at the
		// same sendWindow return false until the window grows.
		if (getSendAvailable() == 0)
		{
			if (sendWindow != blockedOffset)
			{
				blockedOffset = sendWindow;
				return true;
			}
		}
		return false;
	}
	public long getSendAvailable()
	{
		// Clamped to 0, so an overshoot never yields a negative allowance.
		if (bytesSent > sendWindow) return 0;
		return sendWindow - bytesSent;
	}

	public void updateSendWindow( long newWindow)
	{
		// Smaller or equal values are ignored, so a late update cannot shrink the window.
		if ( newWindow > sendWindow)
		{
			sendWindow = newWindow;
			logFlow("On update send window");
		}
	}
	public void addBytesSent(long bytes)
	{
		bytesSent += bytes;
	}
	public void addBytesRead( long bytes)
	{
		// The first read starts the measurement period that adjustWindow uses.
		if ( bytesRead == 0)
		{
			setLastUpdate(System.currentTimeMillis());
		}
		bytesRead += bytes;
	}
	public long getReceiveWindow()
	{
		// Returns 0 when no update is due. Otherwise the new window is the bytes read plus the
		// window size, which may just have doubled.
		if ( !needsWindowUpdate()) return 0;
		adjustWindow();
		receiveWindow = (bytesRead + receiveWindowSize);
		return receiveWindow;
	}

	public boolean needsWindowUpdate()
	{
		// For example, with size 64000, window 64000 and 50000 bytes read, 14000 bytes remain;
		// that is at most 16000, so an update is due.
		if ((receiveWindow - bytesRead) <= (.25 * (receiveWindowSize))) return true;
		return false;
	}

	protected void adjustWindow()
	{
		long bytesReadSinceLastUpdate = (bytesRead - lastUpdateBytes);
		if (bytesReadSinceLastUpdate <= (receiveWindowSize / 2)) return; // not time
		int interval = latencyMonitor.getInterval();
		if( interval == 0) return;
		// For example, size 64000 with 48000 bytes read since the last update gives a ratio of
		// 0.75. With interval 20, the size doubles if less than 60 ms have passed.
		float readRatio = (float)bytesReadSinceLastUpdate / receiveWindowSize;
		long current = System.currentTimeMillis();
		// raise receive window toward max, doubling at most once per update
		if ( ( current - lastUpdateTime) < ( 4 *  readRatio * interval)) {
			receiveWindowSize *= 2;
			receiveWindowSize = Math.min( receiveWindowSize, maxReceiveWindow);
		}
		setLastUpdate(current);
	}

	protected void setLastUpdate( long timeStamp)
	{
		lastUpdateTime = timeStamp;
		lastUpdateBytes = bytesRead;
	}

	public void logFlow(String prefix)
	{
		if (connection.isTraceEnabled())
			connection.trace("[FLOW CONTROL] " + prefix + ", " + toString());
	}

	@Override
	public String toString()
	{
		return "BytesSent(" + bytesSent + "), SendWindow(" + sendWindow + "), BlockedOffset("
			+ blockedOffset + "), " + "BytesRead(" + bytesRead + "), ReceiveWindow(" + receiveWindow + "), ReceiveWindowSize(" + receiveWindowSize + ")";
	}
	public FlowControl( TdsConnection conn)
	{
		connection = conn;
		latencyMonitor = connection.getLatencyMonitor();
	}
};
