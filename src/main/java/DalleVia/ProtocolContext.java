package DalleVia;

/**
 * The protocol state a session hands to its login handler.
 */
interface ProtocolContext {
}
