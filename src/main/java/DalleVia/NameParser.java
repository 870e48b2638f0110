package DalleVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads object names from a tokenizer.
 */
final class NameParser {
	private NameParser() {
	}

	/**
	 * Reads the procedure name of a call: skips a leading '{', a return value "? =" or "@v =", and
	 * CALL, EXEC or EXECUTE, then reads the name.
	 */
	static ObjectName parse(SqlTokenizer in, ParseOptions options) throws Exception {
		if (in.peekIs("{")) {
			in.next();
		}
		skipReturnValue(in);
		if (in.peekIs("CALL") || in.peekIs("EXEC") || in.peekIs("EXECUTE")) {
			in.next();
		}
		skipReturnValue(in);
		return read(in);
	}

	private static void skipReturnValue(SqlTokenizer in) {
		SqlTokenizer.Lexeme t = in.peek();
		if (t != null && (t.kind == SqlTokenizer.PARAM || t.kind == SqlTokenizer.WORD && t.text.startsWith("@"))
				&& in.peek(1) != null && in.peek(1).is("=")) {
			in.next();
			in.next();
		}
	}

	/**
	 * Reads a name of one to four dotted parts at the tokenizer's position.
	 */
	static ObjectName read(SqlTokenizer in) throws Exception {
		List<String> parts = new ArrayList<String>();
		List<Boolean> quoted = new ArrayList<Boolean>();
		while (true) {
			SqlTokenizer.Lexeme t = in.peek();
			if (t != null && t.is(".")) {
				parts.add("");
				quoted.add(Boolean.FALSE);
			} else if (t != null && !t.open && (t.kind == SqlTokenizer.WORD || t.kind == SqlTokenizer.QUOTED)) {
				parts.add(t.kind == SqlTokenizer.QUOTED ? unquote(t.text) : t.text);
				quoted.add(Boolean.valueOf(t.kind == SqlTokenizer.QUOTED));
				in.next();
			} else {
				throw Messages.error(t == null ? "A name is missing at the end of the statement." : "A name was expected at '" + t.text + "'.");
			}
			if (!in.peekIs(".")) {
				break;
			}
			in.next();
		}
		if (parts.size() > 4) {
			throw Messages.error("A name has more than four parts.");
		}
		boolean[] q = new boolean[quoted.size()];
		for (int i = 0; i < q.length; i++) {
			q[i] = quoted.get(i).booleanValue();
		}
		return new ObjectName(parts.toArray(new String[0]), q);
	}

	/**
	 * The text of a [..] or ".." identifier without its quotes, doubled closing quotes made single.
	 */
	static String unquote(String text) {
		String close = text.charAt(0) == '[' ? "]" : text.substring(0, 1);
		return text.substring(1, text.length() - 1).replace(close + close, close);
	}
}
