package DalleVia;

/**
 * A SELECT statement.
 */
final class SelectQuery extends QueryExpression {
	private SqlNode where;
	private boolean lastResult;

	SqlNode getWhere() {
		return where;
	}

	void setWhere(SqlNode where) {
		this.where = where;
	}

	/**
	 * Switches the TOP clause on or off; off, it is not written.
	 */
	void setLimited(boolean limited) {
		this.limited = limited;
	}

	/**
	 * The name of the first table, or null without a FROM clause.
	 */
	String getTableName() {
		return target == null ? null : target.getName();
	}

	/**
	 * True for a query that asks for the row last inserted into its table: the connection runs it
	 * with its WHERE clause replaced by "identity column = @@identity". No SQL text makes one; the
	 * driver marks a query it builds so with setLastResultQuery.
	 */
	boolean isLastResultQuery() {
		return lastResult;
	}

	void setLastResultQuery(boolean lastResult) {
		this.lastResult = lastResult;
	}

	@Override
	void write(SqlWriter writer) {
		writer.keyword("SELECT");
		if (distinct) {
			writer.text(" ").keyword("DISTINCT");
		}
		if (limited && limit != null) {
			writer.text(" ").keyword("TOP").text(" ");
			limit.write(writer);
		}
		writer.text(" ");
		columns.write(writer);
		if (into != null) {
			writer.clause("INTO");
			into.write(writer);
		}
		if (target != null) {
			writer.clause("FROM");
			target.write(writer);
			for (ValueExpression join : joins) {
				writer.text(join.startsWith(",") ? "" : " ");
				join.write(writer);
			}
		}
		if (where != null) {
			writer.clause("WHERE");
			where.write(writer);
		}
		if (groupBy.size() > 0) {
			writer.clause("GROUP BY");
			groupBy.write(writer);
		}
		if (having != null) {
			writer.clause("HAVING");
			having.write(writer);
		}
		if (orderBy.size() > 0) {
			writer.clause("ORDER BY");
			orderBy.write(writer);
		}
	}

	@Override
	SqlNode copy() {
		SelectQuery q = new SelectQuery();
		q.distinct = distinct;
		q.limit = limit == null ? null : (ValueExpression) limit.copy();
		q.limited = limited;
		q.columns = columns.copy();
		q.into = into;
		q.target = target == null ? null : (TableSource) target.copy();
		q.joins = joins.copy();
		q.where = where == null ? null : where.copy();
		q.groupBy = groupBy.copy();
		q.having = having == null ? null : (ValueExpression) having.copy();
		q.orderBy = orderBy.copy();
		q.lastResult = lastResult;
		return q;
	}

	@Override
	void bind(ParameterList params, DateFormatOptions options) {
		if (limit != null) {
			limit.bind(params, options);
		}
		columns.bind(params, options);
		if (target != null) {
			target.bind(params, options);
		}
		joins.bind(params, options);
		if (where != null) {
			where.bind(params, options);
		}
		groupBy.bind(params, options);
		if (having != null) {
			having.bind(params, options);
		}
		orderBy.bind(params, options);
	}
}
