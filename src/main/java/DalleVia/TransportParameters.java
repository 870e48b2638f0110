/*
 * Encodes and decodes a QUIC transport parameter block, a sequence of varint id, length and value
 * entries held in public fields. encode writes the local values. It puts a random reserved entry
 * first and leaves out fields that are empty or equal to assumed defaults. decode fills the same
 * fields from a peer's block and skips ids it does not keep. toString prints every field under its
 * parameter name.
 */
package DalleVia;

class TransportParameters {

    /**
     * The byte array fields start as Constants.EMPTY_BYTES, and encode treats empty as not set and
     * writes nothing for them.
     */
    public byte[] originalDestinationConnectionId = Constants.EMPTY_BYTES;

    public int maxIdleTimeout = 30000;
    public byte[] statelessResetToken = Constants.EMPTY_BYTES;
    public int maxUdpPayloadSize = 1252;
    public int initialMaxData = 768 * 1024;
    public int initialMaxStreamDataBidiLocal = 512 * 1024;
    public int initialMaxStreamDataBidiRemote = 512 * 1024;
    public int initialMaxStreamDataUni = 512 * 1024;
    public int initialMaxStreamsBidi = 100;
    public int initialMaxStreamsUni = 100;
    public int ackDelayExponent = 3;
    public int maxAckDelay = 26;
    public boolean disableActiveMigration = false;
    public int preferredAddress = 0;
    public int activeConnectionIdLimit = 4;

    public byte[] initialSourceConnectionId = Constants.EMPTY_BYTES;
    public byte[] retrySourceConnectionId = Constants.EMPTY_BYTES;

    /**
     * Zero or negative means encode writes no version_information entry.
     */
    public long chosenVersion = -1;
    public long[] otherVersions = new long[]{};

    public byte[] encode() {
        VarIntBuffer ans = new VarIntBuffer();
        // reserved parameter with random content
        int reservedId = 27 + 31 * QuicUtil.randomInt(100);
        int reservedLength = QuicUtil.randomInt(16);
        ans.writeVarInt(reservedId);
        ans.writeVarInt(reservedLength);
        ans.writeBytes(OidUtil.randomBytes(reservedLength));
        ans.writeParameter(0x05, initialMaxStreamDataBidiLocal);
        ans.writeParameter(0x06, initialMaxStreamDataBidiRemote);
        ans.writeParameter(0x07, initialMaxStreamDataUni);
        ans.writeParameter(0x04, initialMaxData);
        ans.writeParameter(0x08, initialMaxStreamsBidi);
        ans.writeParameter(0x09, initialMaxStreamsUni);
        ans.writeParameter(0x01, maxIdleTimeout);
        ans.writeParameter(0x03, maxUdpPayloadSize);
        // Left out when equal to 25 for max_ack_delay or 3 for ack_delay_exponent; with this
        // class's default of 26 the max_ack_delay entry is always written.
        if (maxAckDelay != 25) {
            ans.writeParameter(0x0B, maxAckDelay);
        }
        if (ackDelayExponent != 3) {
            ans.writeParameter(0x0A, ackDelayExponent);
        }
        if (disableActiveMigration) {
            // A flag with an empty value: the id followed by a zero length, which is what decode
            // requires.
            ans.writeVarInt(0x0C); ans.writeVarInt(0);
        }
        // Any other length, including empty, leaves the token out entirely.
        if (statelessResetToken.length == 16) {
            ans.writeVarInt(0x02); ans.writeVarInt(16); ans.writeBytes(statelessResetToken);
        }
        if (originalDestinationConnectionId.length > 0) {
            ans.writeVarInt(0x00); ans.writeLengthPrefixed(originalDestinationConnectionId);
        }
        ans.writeParameter(0x0E, activeConnectionIdLimit);
        if (initialSourceConnectionId.length > 0) {
            ans.writeVarInt(0x0F); ans.writeLengthPrefixed(initialSourceConnectionId);
        }
        if (retrySourceConnectionId.length > 0) {
            ans.writeVarInt(0x10); ans.writeLengthPrefixed(retrySourceConnectionId);
        }
        // Needs a positive chosen version and at least two other versions; the length is 4 bytes
        // per version, so two others give 4*2 + 4 = 12.
        if (chosenVersion > 0 && otherVersions.length > 1) {
            ans.writeVarInt(0x11);
            ans.writeVarInt(4 * otherVersions.length + 4);
            ans.writeUInt32(chosenVersion);
            for (int i = 0; i < otherVersions.length; i++)
                ans.writeUInt32(otherVersions[i]);
        }
        return ans.toByteArray();
    }

    public void decode(byte[] data) {
        VarIntBuffer in = new VarIntBuffer(data);
        // These fields are zeroed first so a parameter missing from the block reads as 0, except
        // max_udp_payload_size, which falls back to 65527. The ack delay fields, the migration
        // flag, the connection ids and the version info keep whatever they held before.
        maxIdleTimeout = 0;
        maxUdpPayloadSize = 65527;
        initialMaxData = 0;
        initialMaxStreamDataBidiLocal = 0;
        initialMaxStreamDataBidiRemote = 0;
        initialMaxStreamDataUni = 0;
        initialMaxStreamsBidi = 0;
        initialMaxStreamsUni = 0;
        activeConnectionIdLimit = 0;
        while (in.remaining() > 0) {
            // Each entry is an id followed by a length-prefixed value; integer entries go through
            // readParameter, and the long result is narrowed to int by the cast.
            int tag = (int) in.readVarInt();
            switch (tag) {
                case 0: originalDestinationConnectionId = in.readBytes((int) in.readVarInt()); break;
                case 1: maxIdleTimeout = (int) in.readParameter(); break;
                case 2: statelessResetToken = in.readBytes((int) in.readVarInt()); break;
                case 3: maxUdpPayloadSize = (int) in.readParameter(); break;
                case 4: initialMaxData = (int) in.readParameter(); break;
                case 5: initialMaxStreamDataBidiLocal = (int) in.readParameter(); break;
                case 6: initialMaxStreamDataBidiRemote = (int) in.readParameter(); break;
                case 7: initialMaxStreamDataUni = (int) in.readParameter(); break;
                case 8: initialMaxStreamsBidi = (int) in.readParameter(); break;
                case 9: initialMaxStreamsUni = (int) in.readParameter(); break;
                case 10: ackDelayExponent = (int) in.readParameter(); break;
                case 11: maxAckDelay = (int) in.readParameter(); break;
                case 12:
                    // A nonzero length for this flag is rejected with DriverException.
                    if (in.readVarInt() != 0)
                        throw new DriverException(-1, "wrong length for disable_active_migration");
                    disableActiveMigration = true;
                    break;
                case 13:    // preferred_address
                    // The preferred_address value is read and discarded, and preferredAddress is
                    // not updated.
                    in.readBytes((int) in.readVarInt());
                    break;
                case 14: activeConnectionIdLimit = (int)in.readParameter(); break;
                case 15: initialSourceConnectionId = in.readBytes((int) in.readVarInt()); break;
                case 16: retrySourceConnectionId = in.readBytes((int) in.readVarInt()); break;
                case 17: // version_information
                    VarIntBuffer vi = new VarIntBuffer(in.readBytes((int) in.readVarInt()));
                    chosenVersion = vi.readUInt32();
                    // Other versions follow the chosen one at 4 bytes each, so a 12-byte value
                    // yields one chosen and two others; a trailing group shorter than 4 bytes is
                    // not read.
                    otherVersions = new long[vi.remaining() / 4];
                    for (int i = 0; i < otherVersions.length; i++)
                        otherVersions[i] = vi.readUInt32();
                    break;
                default:
                    // Unknown ids, including the reserved random ones that encode emits, are
                    // skipped by their length.
                    in.readBytes((int) in.readVarInt());
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return "original_destination_connection_id(" + QuicUtil.toHex(originalDestinationConnectionId) + ") " +
                "max_idle_timeout(" + maxIdleTimeout + ") " +
                "stateless_reset_token(" + QuicUtil.toHex(statelessResetToken) + ") " +
                "max_udp_payload_size(" + maxUdpPayloadSize + ") " +
                "initial_max_data(" + initialMaxData + ") " +
                "initial_max_stream_data_bidi_local(" + initialMaxStreamDataBidiLocal + ") " +
                "initial_max_stream_data_bidi_remote(" + initialMaxStreamDataBidiRemote + ") " +
                "initial_max_stream_data_uni(" + initialMaxStreamDataUni + ") " +
                "initial_max_streams_bidi(" + initialMaxStreamsBidi + ") " +
                "initial_max_streams_uni(" + initialMaxStreamsUni + ") " +
                "ack_delay_exponent(" + ackDelayExponent + ") " +
                "max_ack_delay(" + maxAckDelay + ") " +
                "disable_active_migration(" + disableActiveMigration + ") " +
                "preferred_address(" + "...)" + " " +
                "active_connection_id_limit(" + activeConnectionIdLimit + ") " +
                "initial_source_connection_id(" + QuicUtil.toHex(initialSourceConnectionId) + ") " +
                "retry_source_connection_id(" + QuicUtil.toHex(retrySourceConnectionId) + ") " +
                "version_information(" + chosenVersion + ", " + QuicUtil.toText(otherVersions) + ")";
    }
}
