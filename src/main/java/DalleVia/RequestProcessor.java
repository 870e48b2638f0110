/*
 * Declares four abstract operations a request processor supplies: preparing a chunk, binding a
 * named value, handling a control command, and closing.
 */
package DalleVia;

abstract class RequestProcessor {
    public abstract PreparedRequest prepare(RequestChunk chunk) throws Exception;

    public abstract void bind(String name, ParameterValue value);

    public abstract void handle(ControlCommand cmd);

    public abstract void close() throws Exception;

}
