package DalleVia;

import java.util.List;

/**
 * The statement helpers under the names the session and metadata code call them by; each is
 * StatementHelper's.
 */
final class ValueReader {
    private ValueReader() {
    }

    static String asString(Object value) {
        return StatementHelper.toStringOrNull(value);
    }

    static int normalizeType(int sqlType) {
        return StatementHelper.normalizeType(sqlType);
    }

    /**
     * The statement's text with each ? written as the next parameter's literal.
     */
    static String bind(SqlStatement statement, ParameterList parameters) {
        return new InlineParameterBinder().bind(statement.getSql(), parameters);
    }

    static String bindParameters(SqlStatement statement, ParameterList parameters) {
        return bind(statement, parameters);
    }

    static String buildUseStatement(String catalog) throws Exception {
        return StatementHelper.buildUseStatement(catalog);
    }

    static String buildSql(SqlStatement statement, ParameterList parameters, ServerVersion version) throws Exception {
        return StatementHelper.toSql(statement, parameters);
    }

    static String buildProcedureCall(SqlStatement statement, ParameterList parameters) throws Exception {
        return StatementHelper.toSql(statement, parameters);
    }

    /**
     * Throws the server's errors (messages above severity 10) among the messages of the given
     * class.
     */
    static void checkError(int errorClass, List<Token> messages) throws Exception {
        StatementHelper.throwIfErrors(errorClass, messages);
    }

    /**
     * Writes the messages of the given class to the log at the given level.
     */
    static void logMessages(final DriverLogger logger, final String logContext, int messageClass, List<Token> messages, final int level) {
        if (logger != null) {
            StatementHelper.notifyMessages((statementId, origin, text) -> logger.log(level, logContext, text), logContext, messageClass, messages, level);
        }
    }

    /**
     * The identity value the session's last insert generated (select @@identity).
     */
    static Object queryLastValue(Session channel, MetaDataOptions options, Session session, ResultOptions resultOptions) throws Exception {
        ExecutionResult result = StatementHelper.createIdentityQuery(channel, options, session, resultOptions);
        try {
            return result.next() ? result.getObject(1) : null;
        } finally {
            result.close();
        }
    }

    static String getMessage(Token token) {
        return StatementHelper.formatError(token);
    }
}
