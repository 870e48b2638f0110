package DalleVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits T-SQL text into lexemes and reads them back in order. Whitespace and comments are dropped;
 * each lexeme notes whether any stood before it, so that a writer can put the text back together.
 * Double-quoted text is an identifier, as the session runs with QUOTED_IDENTIFIER ON. A quote or
 * comment left open runs to the end of the text and marks its lexeme open.
 */
final class SqlTokenizer {
	static final int WORD = 0;
	static final int QUOTED = 1;
	static final int STRING = 2;
	static final int NUMBER = 3;
	static final int PARAM = 4;
	static final int SYMBOL = 5;

	/**
	 * One lexeme: its kind, its text as written, and for a ? marker its ordinal in the text.
	 */
	static final class Lexeme {
		final int kind;
		final String text;
		final int start;
		final int end;
		final boolean spaced;
		final boolean open;
		final int index;

		Lexeme(int kind, String text, int start, int end, boolean spaced, boolean open, int index) {
			this.kind = kind;
			this.text = text;
			this.start = start;
			this.end = end;
			this.spaced = spaced;
			this.open = open;
			this.index = index;
		}

		/**
		 * True for a word or symbol written as the given text, in any case.
		 */
		boolean is(String word) {
			return (kind == WORD || kind == SYMBOL) && text.equalsIgnoreCase(word);
		}
	}

	private final List<Lexeme> items = new ArrayList<Lexeme>();
	private int position;
	private boolean openComment;

	SqlTokenizer(String sql) {
		String s = sql == null ? "" : sql;
		int n = s.length();
		int i = 0;
		int markers = 0;
		boolean spaced = false;
		while (i < n) {
			char c = s.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				spaced = true;
				i++;
				continue;
			}
			if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
				while (i < n && s.charAt(i) != '\n') {
					i++;
				}
				spaced = true;
				continue;
			}
			if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
				int close = s.indexOf("*/", i + 2);
				openComment = close < 0;
				i = close < 0 ? n : close + 2;
				spaced = true;
				continue;
			}
			int kind;
			boolean open = false;
			if (c == '\'' || c == '"' || c == '[') {
				char quote = c == '[' ? ']' : c;
				kind = c == '\'' ? STRING : QUOTED;
				i++;
				open = true;
				while (i < n) {
					if (s.charAt(i++) == quote) {
						if (i < n && s.charAt(i) == quote) {
							i++;
						} else {
							open = false;
							break;
						}
					}
				}
			} else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
				kind = NUMBER;
				while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.' || s.charAt(i) == '_')) {
					i++;
				}
			} else if (isWordChar(c)) {
				kind = WORD;
				while (i < n && (isWordChar(s.charAt(i)) || s.charAt(i) == '$')) {
					i++;
				}
			} else {
				kind = c == '?' ? PARAM : SYMBOL;
				i++;
			}
			items.add(new Lexeme(kind, s.substring(start, i), start, i, spaced, open, kind == PARAM ? markers++ : -1));
			spaced = false;
		}
	}

	static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#';
	}

	/**
	 * True when the text ends inside a comment.
	 */
	boolean hasOpenComment() {
		return openComment;
	}

	List<Lexeme> getItems() {
		return items;
	}

	/**
	 * The lexeme the given number of places ahead, or null past the end.
	 */
	Lexeme peek(int ahead) {
		int i = position + ahead;
		return i < items.size() ? items.get(i) : null;
	}

	Lexeme peek() {
		return peek(0);
	}

	/**
	 * True when the next lexeme is the given word or symbol.
	 */
	boolean peekIs(String word) {
		return peek() != null && peek().is(word);
	}

	Lexeme next() {
		return position < items.size() ? items.get(position++) : null;
	}

	boolean atEnd() {
		return position >= items.size();
	}
}
