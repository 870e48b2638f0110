/*
 * Encodes one DBRPC request naming a procedure, sends it over the session with a normal exchange,
 * and wraps the reply in a StreamingResultSet.
 */
package DalleVia;

import java.util.List;

/**
 * Runs a procedure as a remote procedure call (DBRPC, 0xE6) with its parameters in a parameter
 * format (0xEC) and their values (0xD7), and returns the cursor on the reply.
 */
class ProcedureExecutor {
    private static final int DBRPC = 0xE6;
    private static final int PARAMFMT = 0xEC;
    private static final int HAS_PARAMS = 0x0002;

    private final Session channel;
    private final String procedure;
    private final List<ParamValue> parameters;
    private final MetaDataOptions options;

    ProcedureExecutor(Session channel, String procedure, List<ParamValue> parameters, MetaDataOptions options) {
        this.channel = channel;
        this.procedure = procedure;
        this.parameters = parameters;
        this.options = options;
    }

    ResultCursor execute() throws Exception {
        if (channel.logger != null) {
            channel.logger.log(3, channel.logContext, "Calling: " + procedure);
        }
        byte[] name = RequestBuffer.encodeString(procedure, Charsets.forName(options.charsetName));
        RequestBuffer request = new RequestBuffer();
        request.writeByte(DBRPC);
        // Length of the rest of the token: one byte for the name length, the name bytes, then the
        // two-byte status, so a 10-byte name gives 13.
        request.writeShort(1 + name.length + 2);
        request.writeByte(name.length);
        request.writeBytes(name);
        // The parameter format and values are written only when this status word is HAS_PARAMS.
        request.writeShort(parameters.isEmpty() ? 0 : HAS_PARAMS);
        if (!parameters.isEmpty()) {
            request.writeByte(PARAMFMT);
            // TokenCodec writes the format and the values using the same charset that encoded the
            // procedure name.
            TokenCodec.writeParams(request, options.serverFlags, new ParamFormatToken(0, parameters.size(), parameters), false, options.charsetName);
        }
        return new StreamingResultSet(channel.exchange(request.toByteArray(), TdsStream.NORMAL), options);
    }
}
