package RalmeRa;

/**
 * A result or table column of the JDBC layer. DalleVia.ColumnInfo2 is the column itself; a JdbcColumn[]
 * built by the driver is a ColumnInfo2[] (ColumnDescriptorBuilder's ColumnMetadata[]).
 */
public abstract class JdbcColumn {
}
