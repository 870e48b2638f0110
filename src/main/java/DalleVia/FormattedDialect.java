package DalleVia;

/**
 * The dialect of formatted output: it quotes as the default dialect; the formatter that goes with it
 * does the rest.
 */
final class FormattedDialect extends DefaultDialect {
}
