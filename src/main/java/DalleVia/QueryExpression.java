package DalleVia;

/**
 * The parts of a SELECT: DISTINCT, TOP, the columns, INTO, the first table with its joins,
 * GROUP BY, HAVING and ORDER BY. Expressions are kept as written.
 */
abstract class QueryExpression extends SqlNode {
	boolean distinct;
	ValueExpression limit;
	boolean limited;
	NodeList<ValueExpression> columns = new NodeList<ValueExpression>();
	ObjectName into;
	TableSource target;
	NodeList<ValueExpression> joins = new NodeList<ValueExpression>();
	NodeList<ValueExpression> groupBy = new NodeList<ValueExpression>();
	ValueExpression having;
	NodeList<ValueExpression> orderBy = new NodeList<ValueExpression>();

	ObjectName getInto() {
		return into;
	}

	boolean isDistinct() {
		return distinct;
	}

	NodeList<ValueExpression> getColumns() {
		return columns;
	}

	/**
	 * True when the column list is a lone *.
	 */
	boolean isSelectAll() {
		return columns.size() == 1 && columns.getItems().get(0).is("*");
	}

	/**
	 * The tables after the first, each with its join words or comma and its ON condition.
	 */
	NodeList<ValueExpression> getJoins() {
		return joins;
	}

	NodeList<ValueExpression> getGroupBy() {
		return groupBy;
	}

	ValueExpression getHaving() {
		return having;
	}

	NodeList<ValueExpression> getOrderBy() {
		return orderBy;
	}

	/**
	 * The TOP value, or null when the query has none or it is switched off.
	 */
	ValueExpression getLimit() {
		return limited ? limit : null;
	}

	TableSource getTarget() {
		return target;
	}
}
