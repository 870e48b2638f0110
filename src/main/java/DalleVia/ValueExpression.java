package DalleVia;

import java.util.Collections;
import java.util.List;

/**
 * An expression kept as the lexemes the parser read (or as one literal), written back as it was
 * given. Its ? markers take the values the binder gives them; a marker left unbound stays '?'.
 */
final class ValueExpression extends SqlNode {
	private final List<SqlTokenizer.Lexeme> tokens;
	private final Literal literal;
	private final LiteralValue[] values;

	ValueExpression(Literal literal) {
		this(Collections.<SqlTokenizer.Lexeme>emptyList(), literal, new LiteralValue[0]);
	}

	ValueExpression(List<SqlTokenizer.Lexeme> tokens) {
		this(tokens, null, new LiteralValue[tokens.size()]);
	}

	private ValueExpression(List<SqlTokenizer.Lexeme> tokens, Literal literal, LiteralValue[] values) {
		this.tokens = tokens;
		this.literal = literal;
		this.values = values;
	}

	/**
	 * The value of a lone string literal, or the given default for any other expression.
	 */
	String asString(String defaultValue) {
		if (tokens.size() == 1 && tokens.get(0).kind == SqlTokenizer.STRING) {
			return NameParser.unquote(tokens.get(0).text);
		}
		return defaultValue;
	}

	/**
	 * True when the expression is the one given word or symbol.
	 */
	boolean is(String word) {
		return tokens.size() == 1 && tokens.get(0).is(word);
	}

	/**
	 * True when the expression begins with the given word or symbol.
	 */
	boolean startsWith(String word) {
		return tokens.size() > 0 && tokens.get(0).is(word);
	}

	@Override
	void bind(ParameterList params, DateFormatOptions options) {
		for (int i = 0; i < values.length; i++) {
			int index = tokens.get(i).index;
			if (index >= 0) {
				Parameter p = index < params.size() ? params.get(index) : null;
				values[i] = p == null ? null : new LiteralValue(p.getValue(), p.getType(), options);
			}
		}
	}

	@Override
	void write(SqlWriter writer) {
		if (literal != null) {
			literal.write(writer);
		} else {
			writer.tokens(tokens, values);
		}
	}

	@Override
	SqlNode copy() {
		return new ValueExpression(tokens, literal, values.clone());
	}
}
