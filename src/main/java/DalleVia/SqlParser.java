/*
 * Parses a statement text into a node tree: parse builds one SqlTokenizer and branches on the
 * first word into select, change, exec, USE or call, and each of these consumes lexemes from that
 * shared tokenizer position in order. Most clauses are not parsed further: collect gathers raw
 * lexemes up to a stop word at parenthesis depth zero, and they are wrapped in a ValueExpression.
 * typeOf classifies a text on its own fresh tokenizer and does not throw. Any text the grammar
 * does not fit raises the exception from Messages.error, and so does text left after the statement
 * and one optional ';'.
 */
package DalleVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Reads a statement into a tree as deep as the driver uses it: SELECT with its clauses, USE, EXEC,
 * CALL and the {call ...} escape, and INSERT, UPDATE and DELETE with their target table.
 * Expressions are kept as written. Anything else, and any text that does not fit, fails with an
 * exception; such a statement is run as its text.
 */
final class SqlParser {
	/**
	 * An empty stop set: collect then ends only at ';', ')', '}' and, when asked, ','. It is used
	 * for argument lists and for the tails of INSERT, UPDATE and DELETE.
	 */
	private static final Set<String> NONE = new HashSet<String>();
	/**
	 * These words end a select list, a WHERE or HAVING expression, or a GROUP BY or ORDER BY list.
	 * Statement-starting words are included so that a second statement ends the SELECT there, and
	 * parse then rejects the leftover text.
	 */
	private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("INTO", "FROM", "WHERE", "GROUP",
			"HAVING", "ORDER", "UNION", "EXCEPT", "INTERSECT", "FOR", "COMPUTE", "PLAN", "AT", "SELECT", "INSERT",
			"UPDATE", "DELETE", "EXEC", "EXECUTE", "USE", "SET", "DECLARE", "IF", "WHILE", "BEGIN", "CREATE", "DROP",
			"ALTER", "TRUNCATE", "PRINT", "RETURN", "COMMIT", "ROLLBACK", "GRANT", "REVOKE"));
	private static final Set<String> JOINS = new HashSet<String>(Arrays.asList("JOIN", "INNER", "LEFT", "RIGHT",
			"FULL", "CROSS"));
	/**
	 * The join words are added in the static block, so that a table's tail and each join item stop
	 * at the next join as well as at the next clause.
	 */
	private static final Set<String> TABLE_END = new HashSet<String>(CLAUSES);

	static {
		TABLE_END.addAll(JOINS);
	}

	private final SqlTokenizer in;

	private SqlParser(SqlTokenizer in) {
		this.in = in;
	}

	/**
	 * The type of a statement from its first words; never fails.
	 */
	static StatementType typeOf(String sql) {
		SqlTokenizer in = new SqlTokenizer(sql);
		boolean escape = in.peekIs("{");
		if (escape) {
			in.next();
		}
		if (isReturnMarker(in)) {
			in.next();
			in.next();
			escape = true;
		}
		SqlTokenizer.Lexeme t = in.peek();
		// A missing first lexeme, or one that is not a word, becomes the empty word, which falls
		// through to OTHER. Locale.ROOT keeps the match independent of the default locale.
		String word = t == null || t.kind != SqlTokenizer.WORD ? "" : t.text.toUpperCase(Locale.ROOT);
		// A leading '{' or '? =' marks an escape, and inside one only CALL is recognized: '{? =
		// call p(?)}' gives CALL, while '{fn now()}' gives OTHER.
		if (escape || word.equals("CALL")) {
			return word.equals("CALL") ? StatementType.CALL : StatementType.OTHER;
		}
		switch (word) {
		case "SELECT":
		case "WITH":
			return StatementType.SELECT;
		case "INSERT":
			return StatementType.INSERT;
		case "UPDATE":
			return StatementType.UPDATE;
		case "DELETE":
			return StatementType.DELETE;
		case "EXEC":
		case "EXECUTE":
			return StatementType.SP;
		default:
			return StatementType.OTHER;
		}
	}

	static SqlNode parse(String sql) throws Exception {
		SqlParser parser = new SqlParser(new SqlTokenizer(sql));
		// The tokenizer drops an unclosed comment with the rest of the text, so the flag has to be
		// checked before parsing.
		if (parser.in.hasOpenComment()) {
			throw Messages.error("A comment is not closed.");
		}
		SqlNode node = parser.statement();
		// A single trailing ';' is accepted, and anything after it, such as a second statement,
		// fails.
		if (parser.in.peekIs(";")) {
			parser.in.next();
		}
		if (!parser.in.atEnd()) {
			throw Messages.error("Unexpected '" + parser.in.peek().text + "'.");
		}
		return node;
	}

	private static boolean isReturnMarker(SqlTokenizer in) {
		// The next two lexemes must be '?' and '='; a lone leading '?' does not route the text to
		// call.
		return in.peek() != null && in.peek().kind == SqlTokenizer.PARAM && in.peek(1) != null && in.peek(1).is("=");
	}

	private SqlNode statement() throws Exception {
		SqlTokenizer.Lexeme t = in.peek();
		if (t == null) {
			throw Messages.error("The statement is empty.");
		} else if (t.is("SELECT")) {
			return select();
		} else if (t.is("INSERT")) {
			return change(StatementType.INSERT, "INTO");
		} else if (t.is("UPDATE")) {
			return change(StatementType.UPDATE, null);
		} else if (t.is("DELETE")) {
			return change(StatementType.DELETE, "FROM");
		} else if (t.is("EXEC") || t.is("EXECUTE")) {
			return exec();
		} else if (t.is("USE")) {
			in.next();
			ObjectName name = NameParser.read(in);
			// 'USE a.b' fails here; only a one-part name is accepted.
			if (name.size() != 1) {
				throw Messages.error("A database name has one part.");
			}
			return new UseStatement(name);
		} else if (t.is("CALL") || t.is("{") || isReturnMarker(in)) {
			return call();
		}
		throw Messages.error("Statements that start with '" + t.text + "' are not parsed.");
	}

	private SelectQuery select() throws Exception {
		in.next();
		SelectQuery q = new SelectQuery();
		// ALL is consumed and dropped, since it is the default.
		if (in.peekIs("ALL")) {
			in.next();
		} else if (in.peekIs("DISTINCT")) {
			in.next();
			q.distinct = true;
		}
		if (in.peekIs("TOP")) {
			in.next();
			List<SqlTokenizer.Lexeme> top = new ArrayList<SqlTokenizer.Lexeme>();
			// TOP takes one lexeme, or a whole parenthesized expression: 'TOP (?)' keeps '(', '?'
			// and ')'. A bare TOP at the end of the text fails.
			top.add(in.next());
			if (top.get(0) == null) {
				throw Messages.error("TOP needs a value.");
			} else if (top.get(0).is("(")) {
				top.addAll(collect(NONE, false));
				top.add(expect(")"));
			}
			q.limit = new ValueExpression(top);
			q.limited = true;
		}
		for (ValueExpression column : list(CLAUSES)) {
			q.columns.add(column);
		}
		if (in.peekIs("INTO")) {
			in.next();
			q.into = NameParser.read(in);
		}
		if (in.peekIs("FROM")) {
			in.next();
			q.target = tableSource();
			// Each comma or join word starts one join item: its join words (e.g. LEFT OUTER JOIN)
			// come first, then its table and ON condition up to the next comma, join or clause.
			// 'FROM a LEFT OUTER JOIN b ON a.x = b.x' gives one item holding everything after a.
			while (in.peekIs(",") || isStop(in.peek(), JOINS)) {
				List<SqlTokenizer.Lexeme> join = new ArrayList<SqlTokenizer.Lexeme>();
				join.add(in.next());
				while (isStop(in.peek(), JOINS) || in.peekIs("OUTER")) {
					join.add(in.next());
				}
				int words = join.size();
				join.addAll(collect(TABLE_END, true));
				// When nothing follows the join words, as in 'FROM a, WHERE ...', the error names
				// the last one, here ','.
				if (join.size() == words) {
					throw Messages.error("A table is missing after '" + join.get(words - 1).text + "'.");
				}
				q.joins.add(new ValueExpression(join));
			}
		}
		if (in.peekIs("WHERE")) {
			in.next();
			// Commas do not end a WHERE or HAVING expression; only clause words and the collect
			// stops do.
			q.setWhere(expression(CLAUSES, false));
		}
		if (in.peekIs("GROUP")) {
			in.next();
			// GROUP must be followed by BY, and so must ORDER below.
			expect("BY");
			for (ValueExpression item : list(CLAUSES)) {
				q.groupBy.add(item);
			}
		}
		if (in.peekIs("HAVING")) {
			in.next();
			q.having = expression(CLAUSES, false);
		}
		if (in.peekIs("ORDER")) {
			in.next();
			expect("BY");
			for (ValueExpression item : list(CLAUSES)) {
				q.orderBy.add(item);
			}
		}
		return q;
	}

	/**
	 * A table or function name, its arguments, and what follows up to the next join or clause.
	 */
	private TableSource tableSource() throws Exception {
		ObjectName name = NameParser.read(in);
		NodeList<Argument> arguments = null;
		// Parentheses after the name make a table-valued call. 'f()' gives an empty but non-null
		// argument list, while a plain table keeps null.
		if (in.peekIs("(")) {
			in.next();
			arguments = new NodeList<Argument>();
			if (!in.peekIs(")")) {
				for (ValueExpression value : list(NONE)) {
					arguments.add(new Argument(value));
				}
			}
			expect(")");
		}
		// The tail holds an alias or hints, e.g. 'orders o WHERE' leaves [o]. An empty tail is
		// stored as null.
		List<SqlTokenizer.Lexeme> tail = collect(TABLE_END, true);
		return new TableSource(name, arguments, tail.isEmpty() ? null : new ValueExpression(tail));
	}

	/**
	 * The preposition is optional: 'INSERT INTO t' and 'INSERT t' both parse, and written records
	 * which form was used. UPDATE passes null, so no preposition is looked for.
	 */
	private ChangeStatement change(StatementType type, String preposition) throws Exception {
		in.next();
		String written = null;
		if (preposition != null && in.peekIs(preposition)) {
			in.next();
			written = preposition;
		}
		ObjectName target = NameParser.read(in);
		// The rest keeps commas and parentheses: 'INSERT INTO t (a, b) VALUES (?, ?)' gives target
		// t and rest '(a, b) VALUES (?, ?)'.
		List<SqlTokenizer.Lexeme> rest = collect(NONE, false);
		return new ChangeStatement(type, written, target, rest.isEmpty() ? null : new ValueExpression(rest));
	}

	private ProcedureCall exec() throws Exception {
		in.next();
		ValueExpression status = null;
		SqlTokenizer.Lexeme t = in.peek();
		// In 'EXEC @rc = p', a word starting with '@' followed by '=' is the return-status
		// variable. The '=' is consumed and dropped.
		if (t != null && t.kind == SqlTokenizer.WORD && t.text.startsWith("@") && in.peek(1) != null && in.peek(1).is("=")) {
			List<SqlTokenizer.Lexeme> variable = new ArrayList<SqlTokenizer.Lexeme>();
			variable.add(in.next());
			in.next();
			status = new ValueExpression(variable);
		}
		ObjectName name = NameParser.read(in);
		NodeList<Argument> arguments = new NodeList<Argument>();
		// A call with nothing after the name gets an empty argument list.
		if (!in.atEnd() && !in.peekIs(";")) {
			for (ValueExpression value : list(NONE)) {
				arguments.add(new Argument(value));
			}
		}
		// The rest of the batch is kept as written, so that the call is written back whole.
		List<SqlTokenizer.Lexeme> tail = new ArrayList<SqlTokenizer.Lexeme>();
		while (!in.atEnd()) {
			// Open quotes are checked here because the tail is read without collect.
			if (in.peek().open) {
				throw Messages.error("A quote is not closed.");
			}
			tail.add(in.next());
		}
		return new ProcedureCall(name, status, arguments, tail.isEmpty() ? null : new ValueExpression(tail));
	}

	/**
	 * CALL name[(args)], also as {call ...} and with a return value "? =". The return marker is not
	 * kept: the markers are bound by their ordinal in the text, so the arguments keep theirs.
	 */
	private ProcedureCall call() throws Exception {
		boolean braced = in.peekIs("{");
		if (braced) {
			in.next();
		}
		if (isReturnMarker(in)) {
			in.next();
			in.next();
		}
		// CALL is matched in any case; the optional '{' and '? =' before it have already been
		// consumed.
		expect("CALL");
		ObjectName name = NameParser.read(in);
		NodeList<Argument> arguments = new NodeList<Argument>();
		if (in.peekIs("(")) {
			in.next();
			if (!in.peekIs(")")) {
				for (ValueExpression value : list(NONE)) {
					arguments.add(new Argument(value));
				}
			}
			expect(")");
		}
		if (braced) {
			expect("}");
		}
		// No tail is kept, so parse rejects anything after the call other than one ';'.
		return new ProcedureCall(name, null, arguments, null);
	}

	private SqlTokenizer.Lexeme expect(String word) throws Exception {
		// Consumes one lexeme and fails unless it is the word or symbol, in any case. The message
		// names the lexeme found, or the end of the text.
		SqlTokenizer.Lexeme t = in.next();
		if (t == null || !t.is(word)) {
			throw Messages.error("'" + word + "' was expected" + (t == null ? " at the end." : " at '" + t.text + "'."));
		}
		return t;
	}

	/**
	 * Expressions separated by commas, up to a stop word.
	 */
	private List<ValueExpression> list(Set<String> stops) throws Exception {
		List<ValueExpression> items = new ArrayList<ValueExpression>();
		// At least one item is required: a leading or doubled comma fails in expression as a
		// missing expression.
		items.add(expression(stops, true));
		while (in.peekIs(",")) {
			in.next();
			items.add(expression(stops, true));
		}
		return items;
	}

	private ValueExpression expression(Set<String> stops, boolean atComma) throws Exception {
		List<SqlTokenizer.Lexeme> tokens = collect(stops, atComma);
		if (tokens.isEmpty()) {
			SqlTokenizer.Lexeme t = in.peek();
			throw Messages.error(t == null ? "An expression is missing at the end." : "An expression is missing at '" + t.text + "'.");
		}
		return new ValueExpression(tokens);
	}

	/**
	 * Lexemes up to, outside parentheses, a stop word, ';', ')', '}' or (when atComma) ','.
	 */
	private List<SqlTokenizer.Lexeme> collect(Set<String> stops, boolean atComma) throws Exception {
		List<SqlTokenizer.Lexeme> tokens = new ArrayList<SqlTokenizer.Lexeme>();
		// Stops count only at depth zero: with atComma, the comma after 'COUNT(*)' ends the item,
		// while the comma inside 'f(a, b)' does not. A ')' at depth zero belongs to the caller and
		// stops collection.
		int depth = 0;
		for (SqlTokenizer.Lexeme t = in.peek(); t != null; t = in.peek()) {
			if (t.open) {
				throw Messages.error("A quote is not closed.");
			}
			if (depth == 0 && (t.is(";") || t.is(")") || t.is("}") || atComma && t.is(",") || isStop(t, stops))) {
				break;
			}
			if (t.is("(")) {
				depth++;
			} else if (t.is(")")) {
				depth--;
			}
			tokens.add(in.next());
		}
		// A nonzero depth means the text ended inside parentheses, e.g. 'WHERE (a = 1'.
		if (depth != 0) {
			throw Messages.error("A parenthesis is not closed.");
		}
		return tokens;
	}

	/**
	 * True for a word of the set, unless it is LEFT or RIGHT called as a function. The word is the
	 * tokenizer's next lexeme.
	 */
	private boolean isStop(SqlTokenizer.Lexeme t, Set<String> stops) {
		// The stop words are matched against the upper-cased word, so any case matches.
		if (t == null || t.kind != SqlTokenizer.WORD || !stops.contains(t.text.toUpperCase(Locale.ROOT))) {
			return false;
		}
		// 'LEFT(' and 'RIGHT(' are the string functions: 'SELECT LEFT(name, 3) FROM t' keeps LEFT
		// in the select list, while 'LEFT JOIN' stops it. peek(1) is only right because t is the
		// tokenizer's next lexeme.
		return !((t.is("LEFT") || t.is("RIGHT")) && in.peek(1) != null && in.peek(1).is("("));
	}
}
