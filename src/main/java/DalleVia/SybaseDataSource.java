/*
 * Declares no members; every behaviour comes from BaseDataSource.
 */
package DalleVia;

public class SybaseDataSource extends BaseDataSource
{
}
