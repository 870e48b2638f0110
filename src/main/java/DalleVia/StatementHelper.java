/*
 * Turns a parsed or raw SQL statement, with optional parameters, into SQL text, and handles the
 * message tokens returned from running it. toSql either binds parameters into the parse tree,
 * builds a procedure call, or inlines parameters into the raw text. It then writes the tree with a
 * dialect chosen from the write options. Other helpers build a USE statement, prepare an identity
 * query, forward or throw collected message tokens, and fold JDBC type codes into a smaller set.
 */
package DalleVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

final class StatementHelper
{
    /**
     * A shared compact formatter; toSql copies it before changing any setting.
     */
    static private SqlFormatter formatter;

    static
    {
        formatter = SqlFormatter.DEFAULT.copy();
        formatter.setCompact(true);
    }

    static String toSql(SqlStatement statement, ParameterList params) throws Exception
    {
        return toSql(statement, params, null);
    }

	/**
	 * When parameters are present, a parse tree gets them bound in, a stored procedure gets a call
	 * built, and anything else has them inlined into the text, returning early. Without
	 * parameters, the text is returned unchanged unless a tree exists.
	 */
	static String toSql(SqlStatement statement, ParameterList params, SqlWriteOptions writeOptions) throws Exception
	{
		SqlFormatter currentFormatter = formatter;
        String original = statement.getText();
        SqlNode node = null;

        if (params != null && params.size() > 0)
        {
            if (statement.getTree() != null)
            {
                // The same configured datetime format is passed as both of the first two
                // DateFormatOptions arguments.
                String dateTimeFormat = DriverSettings.INSTANCE.get(SettingKey.SourceDatetimeStringFormat);
                DateFormatOptions dateOptions = new DateFormatOptions(dateTimeFormat, dateTimeFormat, null, null);
                ParameterBinder.bind(statement, params, dateOptions);
                node = statement.getTree();
            }
	        else if (statement.getKind() == StatementType.SP)
            {
                NodeList<NamedArgument> list = new NodeList<NamedArgument>();
                for (Parameter param : params)
                {
                    // A name gains a leading @ when it has none, so "id" and "@id" both become
                    // "@id".
                    String name = param.getName().startsWith("@") ? param.getName() : "@" + param.getName();
                    list.add(new NamedArgument(name, new LiteralExpression(new LiteralValue(param.getValue(), param.getType(), null))));
                }

                // The procedure name comes from parsing the statement text as a qualified name.
                node = new ProcedureCall(QualifiedName.parse(original).getName(), list, new DefaultDialect());
                currentFormatter = SqlFormatter.DEFAULT.copy();
                currentFormatter.setCompact(true);
                currentFormatter.setParameterFormat("%s");
            }
            else
            {
                // This text is returned directly, so write options have no effect on it.
                return ParameterInliner.inline(original, params);
            }
        }
	    else
	    {
	        if (statement.getTree() == null)
	        {
	            return original;
	        }
    		node = statement.getTree();
    	}

	    SqlDialect dialect = null;

	    // No options, or mode 2, gives DefaultDialect and mode 1 gives AlternateDialect. Formatted
	    // options give FormattedDialect with an uppercase, quoted, unindented formatter.
	    if (writeOptions != null && writeOptions.mode != 2)
	    {
		    if (writeOptions.mode == 1)
		    {
			    dialect = new AlternateDialect();
		    }
		    else if(SqlWriteOptions.isFormatted(writeOptions))
		    {
			    // A copy, so that the shared static formatter keeps its settings.
			    currentFormatter = currentFormatter.copy();
			    currentFormatter.setUpperCase(true);
			    currentFormatter.setQuoted(true);
			    currentFormatter.setIndent(false);
			    dialect = new FormattedDialect();
		    }
		    else
		    {
			    dialect = new DefaultDialect();
		    }
	    }
	    else
	    {
		    dialect = new DefaultDialect();
	    }

	    SqlWriter writer = SqlWriter.create(dialect);
	    writer.setFormatter(currentFormatter);
	    writer.write(node);
	    return writer.getText();
	}

    static String buildUseStatement(String catalog) throws Exception
    {
        DefaultDialect dialect = new DefaultDialect();
        // The catalog is joined into the text and then checked by the parser. A parse error is
        // rethrown with the catalog name; otherwise the tree is written back out through the same
        // dialect.
        SqlStatement stmt = SqlStatement.parse("USE " + catalog, dialect);
        if (stmt.parseError != null)
        {
            throw Messages.wrap(stmt.parseError, "Invalid catalog name for USE statement. Catalog:'{0}', Error:{1}", new Object[] { catalog, StringUtil.describeError(stmt.parseError) });
        }

        SqlWriter writer = SqlWriter.create(dialect);
        writer.write(stmt.getTree());
        return writer.getText();
    }

    static ExecutionResult createIdentityQuery(Session channel, MetaDataOptions options, Session session, ResultOptions resultOptions) throws Exception
    {
    	// The query is prepared on channel, while the resulting cursor belongs to session.
    	QueryExecutor query = new QueryExecutor(channel, options, "select @@identity");
        return new CursorResult(session, query.prepare(), resultOptions);
    }

    static void notifyMessages(MessageListener eventHandler, String threadName, int messageClass, List<Token> messages, int statementId)
    {
        ArrayList<Token> dest = new ArrayList<Token>();
        // Only tokens whose type equals messageClass are passed on, each formatted by formatError;
        // with a null handler nothing is sent.
        filterByType(messageClass, messages, dest);
        if (dest.size() > 0)
        {
            for (Token message : dest)
            {
                if (eventHandler != null)
                {
                    eventHandler.onMessage(statementId, MessageOrigin.THREAD.withName(threadName), formatError(message));
                }
            }
        }
    }

    static void filterByType(int messageClass, List<Token> src, List<Token> dest)
    {
        for (Token t : src)
        {
            if (t.type == messageClass)
            {
                dest.add(t);
            }
        }
    }

    /**
     * Throws once with all error texts joined by newlines, carrying the first error's number and
     * state; messages of severity 10 and below are information, not errors. A done token with an
     * error status or state counts only if some error text exists.
     */
    static void throwIfErrors(int errorClass, List<Token> allMessages) throws Exception
    {
        if (allMessages.size() <= 0)
        {
            return;
        }

        boolean errorOccurred = false;
        ErrorToken first = null;
        StringBuilder builder = new StringBuilder();
        for (Token token : allMessages)
        {
            // A done token flags an error and then reaches formatError like an error token, so it
            // adds text only if formatError returns some.
            if (token instanceof DoneToken)
            {
                DoneToken doneToken = (DoneToken) token;
                if ((doneToken.status == 2) || (doneToken.state == 3)
                    || (doneToken.state == 4))
                {
                    errorOccurred = true;
                }
            }
            else if (token.type != errorClass || !((ErrorToken) token).isError())
            {
	            continue;
            }
            else if (first == null)
            {
                // The first qualifying error supplies the exception's state and number; without
                // one, "HY000" and 0 are used.
                first = (ErrorToken) token;
            }

            String error = formatError(token);

            if (error.length() > 0)
            {
                if (builder.length() > 0)
                {
                    builder.append('\n');
                }
                builder.append(error);
                errorOccurred = true;
            }
        }

        if ((builder.length() > 0) && errorOccurred)
        {
            throw new java.sql.SQLException(builder.toString(), first != null ? first.sqlState : "HY000", first != null ? (int) first.number : 0);
        }
    }

    public static String formatError(Token token)
    {
        String error = "";
        // Only type 229 tokens produce text; any other token yields an empty string, which the
        // callers here treat as no message.
        if (token.type == 229)
        {
            ErrorToken msg = (ErrorToken) token;
            error = Messages.format("The SQL Error Number is {0}, State is {1}, Severity is {2}, Error is '{3}', Server name is {4}, Line number is {5}.", msg.number, msg.state, msg.severity, msg.message, msg.serverName, msg.lineNumber);
        }
        return error;
    }

    public static String toStringOrNull(Object value)
    {
        // A non-null value is turned to text by string concatenation, while null stays null
        // instead of becoming "null".
        return value == null ? null : value + "";
    }

    /**
     * Folds related JDBC codes into one representative code: for example, NCLOB becomes VARCHAR
     * and REAL becomes DECIMAL. Any code not listed gives -99.
     */
    public static int normalizeType(int sqlType)
    {
        switch (sqlType)
        {
            case Types.LONGNVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return Types.VARCHAR;
            case Types.ROWID:
            case Types.VARBINARY:
            case Types.DATALINK:
            case Types.JAVA_OBJECT:
            case Types.REF:
            case Types.SQLXML:
                return Types.VARBINARY;
            case Types.BIT:
            case Types.BOOLEAN:
                return Types.BOOLEAN;
            case Types.TINYINT:
                return Types.TINYINT;
            case Types.BIGINT:
                return Types.BIGINT;
            case Types.LONGVARBINARY:
                return Types.LONGVARBINARY;
            case Types.BINARY:
                return Types.BINARY;
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.REAL:
                return Types.DECIMAL;
            case Types.INTEGER:
                return Types.INTEGER;
            case Types.SMALLINT:
                return Types.SMALLINT;
            case Types.FLOAT:
                return Types.FLOAT;
            case Types.DOUBLE:
                return Types.DOUBLE;
            // 10 and 11 are treated as timestamp, as Types.TIMESTAMP is.
            case 10:
            case 11:
            case Types.TIMESTAMP:
                return Types.TIMESTAMP;
            case Types.DATE:
                return Types.DATE;
            case Types.TIME:
                return Types.TIME;
            case Types.BLOB:
                return Types.BLOB;
            default:
                return -99;
        }
    }
}
