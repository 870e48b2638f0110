/*
 * Buffers response packets for one handler. A producer thread calls addResponse and a consumer
 * calls receive, and both synchronize on a private lock object. addResponse blocks while more than
 * maxPending packets are waiting. receive polls every 20 ms until a packet arrives, the timeout
 * expires or the socket disconnects.
 */
package DalleVia;

import java.io.IOException;

final class ResponseQueue extends ResponseHandler {

	private Object lock;
	private FifoQueue<Packet> responses;
	private int timeout;
	private long errorCode;
	private SessionConnection connection;
	private NetSocket socket;
	private boolean endOfStream;
	private int maxPending;
	
	public ResponseQueue(int handlerId, int timeout, int maxPending, NetSocket socket) {
		super(handlerId);
		this.lock = new Object();
		// The timeout is passed in seconds and stored in milliseconds; for example, 30 becomes
		// 30000.
		this.timeout = timeout * 1000;
		this.endOfStream = false;
		this.maxPending = maxPending;
		this.socket = socket;
		responses = new FifoQueue<Packet>();
	}

	public void setConnection(SessionConnection connection, long errorCode) {
		this.connection = connection;
		this.errorCode = errorCode;
	}
	
	@Override
	public void reset() {
		super.reset();
		synchronized (lock) {
			responses = new FifoQueue<Packet>();
			endOfStream = false;
		}
	}
	
	public void clearResponses() {
		synchronized (lock) {
			responses = new FifoQueue<Packet>();
			endOfStream = false;
		}
	}
	
	public boolean isEndOfStream() {
		return endOfStream;
	}
	
	public Packet receive() throws IOException {

		synchronized (lock) {
			long currentTimeMillis = System.currentTimeMillis();
			// A timeout of zero means an effectively unbounded wait: 0x7fffffff ms is about 24.8
			// days.
			if (this.timeout == 0)
				this.timeout = Integer.MAX_VALUE;
			long endTime = currentTimeMillis + this.timeout;

			while (responses.size() <= 0
					&& currentTimeMillis < endTime
					&& socket.isConnected()) {
				CommonUtils.waitOn(lock, 20);
				currentTimeMillis = System.currentTimeMillis();
			}
		}

		// This point is reached with no packet. If setConnection supplied an error code of at
		// least 0x70, the connection gets the first chance to raise it, wrapped in an IOException.
		// Otherwise the message distinguishes a timeout on a live socket from a lost socket.
		if (responses.size() <= 0) {
			if (errorCode >= 0x70) {
				try {
					connection.handleError(errorCode);
				} catch (Exception e) {
					throw new IOException(e);	
				}
			}
			if( socket.isConnected())
				throw new IOException("Query timed out while waiting for a response.");
			else
				throw new IOException("Invalid socket.");
		}

		synchronized (lock) {
			return responses.take();	
		}

	}

	@Override
	public void addResponse(Packet response) {
		synchronized (lock) {
			while (responses.size() > maxPending) {
				ThreadUtils.pause(lock, 20);
			}
			responses.add(response);
			// A set low bit in the packet's second byte, for example 0x01, marks the end of the
			// stream.
			if ((response.getBytes()[1] & 0x1) != 0) {
				endOfStream = true;
			}
			CommonUtils.notifyAllOn(lock);
		}
	}

	@Override
	public void close() {
		synchronized (lock) {
			responses.clear();
		}
		super.close();
	}

}
