/*
 * Rewrites query statements so that any subquery or nested table with an alias is rebuilt under
 * the alias "ANONYMOUSALIAS__" plus its old alias, without hints, filter or options. Set
 * operations are handled by recursing into both sides. For a single select, references are
 * resolved first. Then the FROM table and each table along its join chain are wrapped, and the
 * rebuilt chain is written back with setFrom.
 */
package DalleVia;

import java.util.List;

final class AnonymousAliasRewriter extends StatementProcessor {
    public AnonymousAliasRewriter(StatementProcessor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void rewriteStatement(StatementNode statement, SchemaSource catalog, RewriteContext rewriter) throws Exception {
        // Statements that are not queries pass through unchanged.
        if (!(statement instanceof QueryNode)) {
            return;
        }
        if (statement instanceof SetOperation) {
            SetOperation set = (SetOperation) statement;
            rewriteStatement(set.getLeft(), catalog, rewriter);
            rewriteStatement(set.getRight(), catalog, rewriter);
            return;
        }
        // Resolution runs on the statement as parsed, before any alias in the FROM chain is
        // renamed.
        ReferenceResolver resolver = new ReferenceResolver(this, errors, catalog, rewriter);
        resolver.resolve(statement);
        // Any QueryNode that is not a SetOperation must be a SelectStatement here, or the cast
        // throws.
        SelectStatement select = (SelectStatement) statement;
        if (select.getFrom() == null) {
            return;
        }
        TableReference table = wrapAnonymousAlias(select.getFrom());
        TableReference rewritten;
        // the next join hangs off the rewritten joined table
        for (JoinClause relation = table.getJoin(); relation != null; relation = rewritten.getJoin()) {
            TableReference left = relation.getTable();
            rewritten = wrapAnonymousAlias(left);
            // wrapAnonymousAlias returns the same object when nothing qualifies, so this identity
            // test skips the join replacement for plain tables.
            if (left != rewritten) {
                table = NodeRewriter.replaceJoin(table, relation, new JoinClause(relation.getJoinType(), rewritten, relation.getCondition(), relation.getUsing(), relation.getHints()));
            }
        }
        select.setFrom(table);
    }

    private TableReference wrapAnonymousAlias(TableReference reference) {
        // For example, a subquery aliased "t" is rebuilt with alias "ANONYMOUSALIAS__t" and keeps
        // its name, subquery and join, so the chain walk can continue from it.
        if (reference.isSubquery() && !ParseUtil.isEmpty(reference.getAlias())) {
            reference = TableReference.builder(null, null, reference.getName()).alias("ANONYMOUSALIAS__" + reference.getAlias()).join(reference.getJoin()).nestedTable((TableReference) null).subquery(reference.getSubquery()).hints((TableHints) null).filter((TableFilter) null).options((TableOptions) null).build();
        }
        if (reference.isNestedTable() && !ParseUtil.isEmpty(reference.getAlias())) {
            reference = TableReference.builder(null, null, reference.getName()).alias("ANONYMOUSALIAS__" + reference.getAlias()).join(reference.getJoin()).nestedTable(reference.getNestedTable()).subquery((QueryNode) null).hints((TableHints) null).filter((TableFilter) null).options((TableOptions) null).build();
        }
        return reference;
    }
}
