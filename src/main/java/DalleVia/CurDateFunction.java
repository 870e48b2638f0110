/*
 * CURDATE function that rewrites a call with no arguments into CURRENT_DATE, keeping the
 * expression's type and empty list; calls with arguments go to the inherited resolve.
 */
package DalleVia;

class CurDateFunction extends DelegatingFunction {
    private String functionName = "CURDATE";

    public CurDateFunction() {
        this.name = functionName;
    }

    @Override
    public ExpressionResult resolve(Expression expression) throws Exception {
        ExpressionList el = ((FunctionExpression) expression).getArgs();
        if (el.size() == 0) {
            return new FunctionExpression("CURRENT_DATE", expression.getType(), el);
        }
        return super.resolve(expression);
    }
}
