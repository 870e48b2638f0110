/*
 * Rewrites a condition tree so that each comparison with a literal on the left and a field on the
 * right is turned around to put the field first, with its operator mirrored. Logical conditions
 * are rebuilt around their rewritten operands.
 */
package DalleVia;

public class ExpressionRewriter extends ConditionTransformer {

  @Override
  protected Condition transform(Condition condition) throws Exception {
    return rewrite(condition);
  }

  /**
   * Each logical node is replaced by a new one even when nothing changed, operands that are not
   * conditions are kept as they are, and other condition kinds are returned unchanged.
   */
  private static Condition rewrite(Condition condition) throws Exception {
    Condition result = condition;
    if (condition instanceof LogicalCondition) {
      LogicalCondition log = (LogicalCondition) condition;
      Term lterm = log.getLeft();
      Term rterm = log.getRight();
      if (lterm instanceof Condition) {
        lterm = rewrite((Condition) lterm);
      }
      if (rterm instanceof Condition) {
        rterm = rewrite((Condition) rterm);
      }
      result = new LogicalCondition(lterm, log.getOperator(), rterm);
    } else if (condition instanceof Comparison) {
      Comparison cond = (Comparison) condition;
      // Mirrors the operator of a comparison between a field and a literal.
      if (cond.getRight() instanceof FieldTerm &&
          cond.getLeft() instanceof LiteralTerm) {
        // For example 10 > age becomes age < 10; EQUAL and NOT_EQUAL only swap sides, and any
        // other operator keeps the original comparison.
        switch (cond.getOperator()) {
          case BIGGER:
            result = new Comparison(
              cond.getRight(),
              ComparisonOperator.SMALLER,
              cond.getLeft());
            break;
          case SMALLER:
            result = new Comparison(
              cond.getRight(),
              ComparisonOperator.BIGGER,
              cond.getLeft());
            break;
          case BIGGER_EQUAL:
            result = new Comparison(
              cond.getRight(),
              ComparisonOperator.SMALLER_EQUAL,
              cond.getLeft());
            break;
          case SMALLER_EQUAL:
            result = new Comparison(
              cond.getRight(),
              ComparisonOperator.BIGGER_EQUAL,
              cond.getLeft());
            break;
          case EQUAL:
            result = new Comparison(
              cond.getRight(),
              ComparisonOperator.EQUAL,
              cond.getLeft());
            break;
          case NOT_EQUAL:
            result = new Comparison(
              cond.getRight(),
              ComparisonOperator.NOT_EQUAL,
              cond.getLeft());
            break;
        }
      }
    }
    return result;
  }
}
