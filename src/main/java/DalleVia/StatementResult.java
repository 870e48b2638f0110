package DalleVia;

/**
 * A result a statement keeps for a later call; the TDS connection keeps none.
 */
public interface StatementResult {
}
