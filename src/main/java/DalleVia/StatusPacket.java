/*
 * Packet subclass whose only behavior is fixing its type at construction.
 */
package DalleVia;

class StatusPacket extends PacketBase
{
    public StatusPacket()
    {
        this.setType(14);
    }

}
