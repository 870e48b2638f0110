package DalleVia;

/**
 * Writes the parameters into the SQL text, each ? as a literal of its value, for statements that
 * go to the server as written.
 */
class InlineParameterBinder {
    String bind(String sql, ParameterList parameters) {
        if (parameters == null || parameters.size() == 0) {
            return sql;
        }
        return ParameterInliner.inline(sql, parameters);
    }
}
