/*
 * Statement filter in a chain. apply walks the statement tree with a TableReferenceAnalyzer, and
 * when a table is found it runs a rewriter that adds TABLE_NAME and TABLE_SCHEMA equality
 * criteria. The statement is then handed to the next filter. Errors during analysis or rewriting
 * are logged instead of thrown, so the chain continues.
 */
package DalleVia;

/**
 * Statement filter that adds table name and schema criteria to the
 * statement when it references a single table.
 */
final class MetadataQueryFilter extends StatementFilter
{
	public MetadataQueryFilter(StatementFilter next)
	{
		super(next);
	}

	@Override
	public SqlStatement apply (SqlStatement statement)
	{
        TableReferenceAnalyzer analyzer = new TableReferenceAnalyzer();

        try
        {
            statement.getRoot().accept(analyzer);

            if (analyzer.hasTable())
            {
            	new TableSchemaFilter
					(analyzer.getTableName(),
					 analyzer.getSchemaName(),
					 analyzer.getTable()
					).rewrite(statement);
            }
        }
        catch(Exception e)
        {
        	// The error is logged at level 2 only when a logger is set, and the statement still
        	// goes on to the next filter.
        	if (logger != null)
        		logger.log(2, name, StringUtil.getMessage(e));
		}

		if (next != null)
			return next.apply(statement);
		// At the end of the chain the statement itself is returned.
		return statement;
	}

	class TableSchemaFilter extends StatementRewriter
	{
		public TableSchemaFilter (SqlName table, SqlName schema, TableReference tableReference)
		{
			this.tableName = table;
			this.schemaName = schema;
			this.tableReference = tableReference;
		}

		private final SqlName tableName;
		private final SqlName schemaName;
		private final TableReference tableReference;

		@Override
		protected SelectStatement rewriteSelect (final SelectStatement select)
			throws Exception
		{
			// add schema and table to an existing filter.
			FilterList where = select.getFrom().getFilter();

			// The unqualified criteria are added only when the FROM clause already has a filter
			// list.
			if (where != null)
				// generic clause
				where.add(new LogicalExpression(
					new ComparisonExpression(new ColumnReference("TABLE_NAME"), ComparisonOperator.EQUAL, new StringLiteral(this.tableName)),
					LogicalOperator.And,
					new ComparisonExpression(new ColumnReference("TABLE_SCHEMA"), ComparisonOperator.EQUAL, new StringLiteral(this.schemaName))
				));

			// The column references are qualified by a table reference built from the table's name
			// alone.
			TableReference nameOnlyTable = TableReference.builder(this.tableReference.getName()).build();

			// qualified column criteria
			LogicalExpression condition = new LogicalExpression(
				new ComparisonExpression(new ColumnReference(nameOnlyTable, "TABLE_NAME"), ComparisonOperator.EQUAL, new StringLiteral(tableName)),
				LogicalOperator.And,
				new ComparisonExpression(new ColumnReference(nameOnlyTable, "TABLE_SCHEMA"), ComparisonOperator.EQUAL, new StringLiteral(schemaName))
			);

			// Any existing WHERE goes on the left of an AND; for example, WHERE x = 1 becomes (x =
			// 1) AND (T.TABLE_NAME = name AND T.TABLE_SCHEMA = schema).
			if (select.getWhere() != null)
				condition = new LogicalExpression(select.getWhere(), LogicalOperator.And, condition);

			// The new statement reuses the original columns and FROM clause; only the WHERE
			// condition is new.
			SelectStatement rewrittenSelect =
				new SelectStatement
					(select.getColumns(),
					select.getFrom(),
					condition);

			return rewrittenSelect;
		}

		@Override
		protected JoinExpression rewriteJoin (JoinExpression join)
			throws Exception
		{
			// joins are left unchanged.
			return super.rewriteJoin(join);
		}
	}
}
