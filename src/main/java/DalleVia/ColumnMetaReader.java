/*
 * Turns the column metadata exposed by a ColumnSource's cursor into ColumnDescriptor objects.
 * collectColumns walks the cursor's column list in order and hands each entry, with one fresh
 * ColumnCollector, to source.accept. collectColumn does the same for a single column and returns
 * the first descriptor collected, or null if none was. The collector numbers descriptors by how
 * many it already holds, and chooses table and column labels by the kind of metadata it receives.
 */
package DalleVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Reader of basic column meta data.
 */
public final class ColumnMetaReader {

  private ColumnSource source;


  /**
   * Initializes instance of class.
   *
   * @param source Source column meta reader.
   */
  public ColumnMetaReader(ColumnSource source) {

    this.source = source;
  }



  /**
   * Initializes instance of class.
   *
   * @param context  Context that we are reading data from.
   * @param wrapper  Column reader to wrap.
   */
  public ColumnMetaReader(ReadContext context, ColumnCursor wrapper) {

    source = new ColumnSource(context, wrapper);
  }



  public ColumnCursor getCursor() {

    return source.getCursor();
  }



  public List<ColumnDescriptor> collectColumns()
      throws Exception {

    ColumnMetaList  columnsMeta = getCursor().getColumns();
    ColumnCollector collector   = new ColumnCollector();

    for (int i = 0; i < columnsMeta.size(); i++) {
      source.accept((ColumnMeta) columnsMeta.get(i), collector);
    }

    return collector.columns;
  }



  public ColumnDescriptor collectColumn(ColumnMeta columnMeta)
      throws Exception {

    ColumnCollector collector = new ColumnCollector();
    source.accept(columnMeta, collector);

    return collector.columns.size() > 0 ? collector.columns.get(0) : null;
  }



  /**
   * Collects the columns visited by the source.
   */
  class ColumnCollector
      implements ColumnVisitor {

    public final List<ColumnDescriptor> columns = new ArrayList<>();


    @Override
    public void visitColumn(ColumnMetaReader source, TableInfo schema, ColumnMeta column, ColumnInfo2 customMeta) {

      // seqNo is the list size before the add, so descriptors are numbered 0, 1, 2 in visit order.
      ColumnDescriptor columnBase;

      // Origin metadata takes its column name from customMeta and the schema name as table only
      // when the column reports a table. Labeled metadata uses its own name, and any other kind
      // keeps its own name with the table taken from customMeta.
      if (column instanceof OriginColumnMeta) {
        if (column.getTableName() == null) {
          columnBase = buildColumn(columns.size(), customMeta, null, null);
        } else {
          columnBase = buildColumn(columns.size(), customMeta, schema.getName(), null);
        }
      } else if (column instanceof LabeledColumnMeta) {
        // A null schema gives a null alias, which buildColumn then replaces with customMeta's
        // table name.
        String tableAlias = schema != null
            ? (schema.getBaseTable() == null ? schema.getName() : schema.getBaseTable().getName()) : null;
        columnBase = buildColumn(columns.size(), customMeta, tableAlias, column.getName());
      } else {
        columnBase = buildColumn(columns.size(), customMeta, null, column.getName());
      }

      columns.add(columnBase);
    }



    @Override
    public void visitError(ColumnMetaReader source, TableInfo schema, ColumnMeta column, TdsIoException exception,
        boolean[] canContinue) {
    }



    /**
     * Null labels fall back to customMeta. The descriptor receives customMeta's own table and
     * column names alongside the resolved labels, so both are kept. customMeta must be an
     * ExtendedColumnInfo for the final cast to succeed.
     */
    private ColumnDescriptor buildColumn(int seqNo, ColumnInfo2 customMeta, String tableName, String columnName) {

      if (tableName == null) {
        tableName = customMeta.getTableName();
      }
      if (columnName == null) {
        columnName = customMeta.getColumnName();
      }

      return new ColumnDescriptor(seqNo,
          customMeta.getCatalogName(),
          customMeta.getSchemaName(),
          customMeta.getTableName(),
          tableName,
          customMeta.getColumnName(),
          columnName,
          customMeta.getColumnType(),
          customMeta.getColumnTypeName(),
          customMeta.getColumnClassName(),
          customMeta.getNullable(),
          customMeta.getPrecision(),
          customMeta.getScale(),
          customMeta.getColumnDisplaySize(),
          customMeta.isAutoIncrement(),
          customMeta.isCaseSensitive(),
          customMeta.isCurrency(),
          customMeta.isSigned(),
          customMeta.isSearchable(),
          customMeta.isReadOnly(),
          customMeta.isWritable(),
          ColumnAttributes.of((ExtendedColumnInfo)customMeta));
    }
  }
}
