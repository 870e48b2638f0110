/*
 * Marker interface adding no members to those of StatementHandle.
 */
package DalleVia;

public interface ExtendedStatement extends StatementHandle
{
}
