package DalleVia;

/**
 * Options of the name parser. None is read yet: names follow the rules of the session, which runs
 * with QUOTED_IDENTIFIER ON.
 */
final class ParseOptions {
}
