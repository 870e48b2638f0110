/*
 * Rewrites a single-table SELECT whose select list holds only COUNT or SUM calls with one argument
 * of type kind 4, and whose HAVING compares such a call with another kind-4 expression. rewrite
 * returns null, meaning no rewrite, on GROUP BY, ORDER BY, joins, unions, derived or lateral
 * sources, an empty select list, or a HAVING it cannot handle. Otherwise it turns a copy of the
 * query into an inner SELECT of COUNT(*) without HAVING and wraps it as the table source of an
 * outer copy. The outer copy gets the HAVING comparison as its WHERE and selects the count column
 * under each original alias. isAggregateCall also records the calls shouldTrack accepts in
 * aggregates, and rewrite requires at least one.
 */
package DalleVia;

import java.util.ArrayList;
import java.util.List;

class CountSumRewriter extends Rewriter {
  /**
   * Function names are matched against these case-insensitively.
   */
  private static String sumName = "SUM";
  private static String countName = "COUNT";

  /** Aggregates found by this rewrite */
  private List<FunctionCall> aggregates = new ArrayList<FunctionCall>();

  public CountSumRewriter(Statement statement, Options options) {
    super(statement, options);
  }

  /**
   * Builds COUNT(*) from a fresh argument list and StarExpression.
   */
  private FunctionCall newCountStar() {
    ExpressionList args = new ExpressionList();
    args.add(new StarExpression());
    return new FunctionCall(countName, args);
  }

  /**
   * Creates a new COUNT call; each use gets its own instance.
   */
  private FunctionCall newCountStarCopy() {
    return newCountStar();
  }

  /**
   * A null TypeInfo never matches; with countStar set, the type code from getTypeCode(-1000) must
   * also equal 1.
   */
  private boolean isAggregateArgument(Expression e, boolean countStar) throws Exception {
    TypeInfo type = e.getTypeInfo();
    if (type != null && type.getKind() == 4
        && (!countStar || type.getTypeCode(-1000) == 1)) {
      return true;
    }
    return false;
  }

  /**
   * Returns whether an expression is a COUNT or SUM call with a single
   * constant argument. Calls accepted by shouldTrack() are collected in
   * aggregates.
   */
  private boolean isAggregateCall(Expression e) throws Exception {
    FunctionInfo function = resolveFunction(e);

    // Expressions that resolveFunction cannot map to a function are never aggregates.
    if (function == null) {
      return false;
    }

    if (NameUtil.equalsIgnoreCase(function.getName(), countName)
        || NameUtil.equalsIgnoreCase(function.getName(), sumName)) {
      ExpressionList args = ((FunctionCall)e).getArguments();
      // Exactly one argument is required, so COUNT() and SUM(a, b) are rejected.
      if (args == null || args.size() != 1) {
        return false;
      }

      // The single argument must be a constant
      if (isAggregateArgument((Expression) args.get(0), true)) {
        // The call counts as an aggregate even when shouldTrack declines it; only the later
        // non-empty check on aggregates depends on tracking.
        if (shouldTrack(function)) {
          // The list is only added to, so the same call is recorded again whenever it is examined
          // again, once from the select list and again from HAVING.
          aggregates.add((FunctionCall) e);
        }
        return true;
      }
    }

    return false;
  }

  /**
   * Rewrites a binary expression that has an aggregate call on one side and a
   * constant on the other, replacing the aggregate side with a reference to a
   * new COUNT call.
   */
  private BinaryExpression rewriteAggregate(Condition expression) throws Exception {
    // A missing HAVING is not a BinaryExpression either, so it also yields null.
    if (!(expression instanceof BinaryExpression)) {
      return null;
    }
    BinaryExpression comparison = (BinaryExpression)expression;
    // The left side is tried first; for example, SUM(x) > 10 becomes a column reference named by
    // the text of COUNT(*), compared with 10.
    if (isAggregateCall(comparison.getLeft())
        && isAggregateArgument(comparison.getRight(), false)) {
      // The reference is named by the text of a new COUNT(*) call, which is how it matches the
      // inner SELECT's only item built below.
      return new BinaryExpression(new ColumnRef(newCountStarCopy().getText()), comparison.getOperator(), comparison.getRight());
    }
    if (isAggregateCall(comparison.getRight())
        && isAggregateArgument(comparison.getLeft(), false)) {
      return new BinaryExpression(comparison.getLeft(), comparison.getOperator(), new ColumnRef(newCountStarCopy().getText()));
    }
    return null;
  }

  @Override
  protected QueryBlock rewrite(Statement statement) throws Exception {
    // Get the main SELECT corresponding to the statement.
    QueryBlock select = statement.getParseTree().getQuery().getMainSelect();

    if (!(select instanceof SelectBlock)) {
      return null;
    }

    // Each early null means the statement is left unrewritten.
    if (select.getGroupBy() != null && select.getGroupBy().size() > 0) {
      return null;
    }

    if (select.getOrderBy() != null && select.getOrderBy().size() > 0) {
      return null;
    }

    TableSource source = select.getTableSource();

    // Only a plain single source is rewritten; joins, unions, derived tables and lateral sources
    // are refused.
    if (source.isJoin() || source.isUnion() || source.isDerived()
        || source.isLateral()) {
      return null;
    }


    ExpressionList terms = select.getSelectList();
    if (terms.size() == 0) {
      return null;
    }

    // Every expression in the SELECT list must be an aggregate call
    for (SelectItem term : (ExpressionList<SelectItem>)terms) {
      if (!isAggregateCall(term)) {
        return null;
      }
    }

    // HAVING is examined before the tracking check, because the isAggregateCall calls inside
    // rewriteAggregate can add to aggregates.
    BinaryExpression rewrittenHaving = rewriteAggregate(((SelectBlock) select).getHaving());
    if (rewrittenHaving == null) {
      return null;
    }

    if (aggregates.size() == 0) {
      return null;
    }

    // This clone becomes the inner query and the second clone below the outer one.
    SelectBlock inner = (SelectBlock) select.clone();

    // The inner SELECT becomes a table source that keeps the original source's alias.
    TableSource innerSource = TableSource.builder(select.getContext())
        .select(inner)
        .alias(select.getTableSource().getAlias())
        .build();

    ExpressionList outerTerms = new ExpressionList();
    for (SelectItem term : select.getSelectList()) {
      // Every outer term refers to the same COUNT(*) column and keeps the alias of the term it
      // replaces.
      outerTerms.add(new ColumnRef(innerSource, newCountStarCopy().getText(), term.getAlias()));
    }

    SelectBlock rewritten = (SelectBlock) select.clone();
    rewritten.setHaving((Condition) null);
    ExpressionList innerTerms = new ExpressionList();
    innerTerms.add(newCountStarCopy());
    // The inner query loses its HAVING and selects only COUNT(*).
    inner.setHaving((Condition) null);
    inner.setSelectList(innerTerms);

    rewritten.setTableSource(innerSource);
    // The rewritten HAVING comparison filters the outer query as its WHERE, over the single
    // counted row.
    rewritten.setWhere(rewrittenHaving);
    rewritten.setSelectList(outerTerms);
    return rewritten;
  }
}
