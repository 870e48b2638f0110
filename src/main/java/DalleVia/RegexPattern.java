/*
 * Compiles a Java regex with flags mapped from option bits; matches tests the whole text, while
 * match and replaceFirst pass the matcher to RegexMatchResult.
 */
package DalleVia;

class RegexPattern {
	// compiled pattern
	private java.util.regex.Pattern pattern;
	private int flags;

	public RegexPattern(final String pattern) {
		this(pattern, 0);
	}

	public RegexPattern(final String pattern, final int options) {
		flags = 0;

		// map the option bits to pattern flags;
		// option 1 takes precedence over option 2

		if ((options & 1) == 1) {
			// With options 7, DOTALL and CASE_INSENSITIVE are set but MULTILINE is not, since bit
			// 2 is read only when bit 1 is clear.
			flags |= java.util.regex.Pattern.DOTALL;
		} else if ((options & 2) == 2) {
			flags |= java.util.regex.Pattern.MULTILINE;
		}

		if ((options & 4) == 4) {
			flags |= java.util.regex.Pattern.CASE_INSENSITIVE;
		}

		this.pattern = java.util.regex.Pattern.compile(pattern, flags);
	}

	public boolean matches(final String sourceText) {
		return pattern.matcher(sourceText).matches();
	}

	public RegexMatchResult match(final String sourceText) {
		return new RegexMatchResult(sourceText, pattern.matcher(sourceText));
	}

	public static String replaceFirst(final String sourceText, final String pattern, final String replacement) {
		RegexMatchResult m = new RegexPattern(pattern, 0).match(sourceText);
		// Text without a match comes back unchanged.
		if (!m.found()) {
			return sourceText;
		}
		return m.replace(replacement);
	}
}
