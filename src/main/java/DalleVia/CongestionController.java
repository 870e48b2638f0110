/*
 * Tracks bytes in flight and a congestion window for a QUIC connection. Sent bytes raise the
 * in-flight count, and acknowledged, lost or discarded in-flight packets lower it.
 * Acknowledgements grow the window, first by each packet's size, then by one datagram per full
 * window acknowledged. Losses halve the window once per recovery period, and persistent congestion
 * resets it to the minimum.
 */
package DalleVia;

import java.util.Vector;

class CongestionController
{
	/**
	 * With 1200 bytes, the initial window is 12000 and the minimum is 2400.
	 */
	private int maxDatagramSize = 1200;
	private long bytesInFlight = 0;
	private long congestionWindow = 0;
	private long recoveryStartTime = 0;  
	/**
	 * Starts unbounded, so slow start continues until the first congestion event sets it.
	 */
	private long slowStartThreshold = Long.MAX_VALUE;
	private long bytesAcked = 0;
	private QuicConnection connection = null;
	private RttStats rttStats = null;
	private String state = "Slow Start";
	
	public CongestionController(QuicConnection connection)	
	{
		this.connection = connection;
		rttStats = this.connection.getRttStats();
		congestionWindow = initialWindow();
	}
	
	public long getAvailableWindow()
	{
		// Negative when more bytes are in flight than the window allows.
		return (congestionWindow - bytesInFlight);
	}
	
	public void onBytesSent(int sentBytes)
	{
		if (bytesInFlight == 0)
		{
			log("on congestion controller initialized");
		}
		
		bytesInFlight += sentBytes;
	}
	
	public void onPacketsAcked(Vector ackedPackets)
	{
		for (int i = 0; i < ackedPackets.size(); ++i)
		{
			onPacketAcked((SentPacket)ackedPackets.get(i));
		}
	}
	
	public void onPacketAcked(SentPacket packet)
	{
		if (packet.inFlight == false)
		{
			return;
		}
		
		bytesInFlight -= packet.size;
		
		// Bytes in flight are still reduced here, but an application-limited connection does not
		// grow the window.
		if (connection.isApplicationLimited())
		{
			return;
		}
		
		// In recovery period
		if (isInRecoveryPeriod(packet.sendTime))
		{
			return;
		}
		
		// Slow start
		if (congestionWindow < slowStartThreshold)
		{
			// For example a window of 12000 and an acknowledged packet of 1200 give 13200.
			state = "Slow Start";			
			congestionWindow += packet.size;
		}
		// Congestion avoidance
		else
		{
			state = "Congestion Avoidance";			
			bytesAcked += packet.size;
			
			// The surplus carries over; with a window of 6000, acknowledging 6000 bytes raises the
			// window to 7200 and leaves 0 counted.
			if (bytesAcked >= congestionWindow)
			{
				bytesAcked -= congestionWindow;
				congestionWindow += maxDatagramSize;
			}
		}

		log("On packet acked");
	}
	
	public void onCongestionEvent(long sendTime)
	{
		// A loss of a packet sent at or before the current recovery start causes no further
		// reduction.
		if (isInRecoveryPeriod(sendTime))
		{
			return;
		}
		
		state = "Recovery";		
		recoveryStartTime = System.currentTimeMillis();

		// For example 12000 becomes a threshold and window of 6000, while a window of 3000 gives
		// threshold 1500 but window 2400.
		slowStartThreshold = congestionWindow / 2;
		congestionWindow = Math.max(slowStartThreshold, minimumWindow());

		connection.onCongestionWindowReduced();
		log("on congestion event");
	}
	
	public void onPacketsLost(Vector lostPackets)
	{
		long lastPacketSendTime = 0;

		for (int i = 0; i < lostPackets.size(); ++i)
		{
			SentPacket lostPacket = (SentPacket)lostPackets.get(i);
			
			if (lostPacket.inFlight == false)
			{
				continue;
			}
			
			bytesInFlight -= lostPacket.size;
			lastPacketSendTime = (long)Math.max(lastPacketSendTime, lostPacket.sendTime);
		}
		
		// Zero means no in-flight packet was lost, so no congestion event is raised.
		if (lastPacketSendTime != 0)
		{
			onCongestionEvent(lastPacketSendTime);
		}
		
		if (rttStats.getFirstSampleTime() == 0)
		{
			return;    /// no persistent congestion without prior rtt measurement
		}
		
		Vector lostPacketsInPeriod = new Vector();
		
		for (int i = 0; i < lostPackets.size(); ++i)
		{
			SentPacket lostPacket = (SentPacket)lostPackets.get(i);

			// Only packets sent after the first RTT sample count toward persistent congestion.
			if (lostPacket.sendTime > rttStats.getFirstSampleTime())
			{
				lostPacketsInPeriod.add(lostPacket);
			}
		}
		
		if (isPersistentCongestion(lostPacketsInPeriod))
		{
			congestionWindow = minimumWindow();
			// Resetting the recovery start to 0 lets the next loss begin a new congestion event.
			recoveryStartTime = 0;			
			state = "Slow Start";			
			log("on packet lost (Persistent congestion is detected)");
		}
	}
	
	public void onPacketsDiscarded(Vector discardedPackets)
	{
		for (int i = 0; i < discardedPackets.size(); ++i)
		{
			SentPacket discardedPacket = (SentPacket)discardedPackets.get(i);			
			
			if (discardedPacket.inFlight == false)
			{
				continue;
			}
			
			bytesInFlight -= discardedPacket.size;
		}
	}
	
	private boolean isInRecoveryPeriod(long sendTime)
	{
		return sendTime <= recoveryStartTime;
	}
	
	private boolean isPersistentCongestion(Vector lostPackets)
	{
		if (rttStats.getFirstSampleTime() == 0)
		{
			return false;
		}
		
		if (lostPackets.size() < 2)
		{
			return false;
		}
		
		long threshold = persistentCongestionThreshold();

		// make sure all the packets in the period are lost

		// assume packets sorted by id in increasing order
		long lostPeriod = 0;
		// Walks backward from the last entry; any gap in packet numbers ends the check with false.
		SentPacket lastPacket = (SentPacket)lostPackets.get(lostPackets.size() - 1);
		
		for (int i = lostPackets.size() - 2; i >= 0; --i)
		{
			SentPacket packet = (SentPacket)lostPackets.get(i);			

			if (lastPacket.packetNumber != (packet.packetNumber + 1))
			{
				return false;
			}
			
			// The gaps add up to the time from the current packet to the last one, so crossing the
			// threshold within one consecutive run means persistent congestion.
			lostPeriod += (lastPacket.sendTime - packet.sendTime);

			if (lostPeriod > threshold)
			{
				return true;
			}
			
			lastPacket = packet;
		}

		return false;
	}
	
	private int initialWindow()
	{
		return (10 * maxDatagramSize);
	}

	private int minimumWindow()
	{
		return (2 * maxDatagramSize);
	}
	
	private long persistentCongestionThreshold()
	{
		// Three probe timeouts, computed with maxAckDelay from the connection's transport
		// parameters.
		return (3 * rttStats.getProbeTimeout(connection.getTransportParameters().maxAckDelay));		
	}

	public void log(String message)
	{
		if (connection.isTraceEnabled())
		{
			connection.trace("[CONGESTION CONTROL] " + message + ", " + toString());
		}
	}
	
	@Override
	public String toString()
	{
		return ("State(" + state + "), " +
				"BytesInFlight(" + bytesInFlight + "), " +
				"CongestionWindow(" + congestionWindow + "), " +
				"SlowStartThresh(" + slowStartThreshold + "), " +
				"CongestionRecoveryStartTime(" + recoveryStartTime + ")");
	}	
}
