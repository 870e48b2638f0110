/*
 * Parses a T-SQL style SET statement into two parallel lists, where names[i] pairs with values[i].
 * A leading variable gives one name and its parsed expression. Otherwise the input is read as a
 * run of options: an embedded SELECT or EXEC is stored as both name and value. Option names and
 * isolation levels may span several words; they are read greedily against fixed tables, and values
 * deferred by a comma are filled in afterwards.
 */
package DalleVia;

import java.util.ArrayList;

public class SetStatement extends StatementNode {
    /**
     * Complete option names are matched ignoring case; partial names are matched as prefixes by
     * isPrefixOfAny.
     */
    private static String[] setOptions = new String[]{"SHOWPLAN_ALL", "SHOWPLAN_TEXT", "SHOWPLAN_XML", "STATISTICS IO", "STATISTICS XML", "STATISTICS PROFILE", "STATISTICS TIME", "TRANSACTION ISOLATION LEVEL","FMTONLY","IMPLICIT TRANSACTIONS","IMPLICIT_TRANSACTIONS","TEXTSIZE","ARITHABORT","CONCAT_NULL_YIELDS_NULL","IOSLATION LEVEL"};
    private static String[] isolationLevels = new String[]{"READ UNCOMMITTED", "READ COMMITTED", "REPEATABLE READ", "SNAPSHOT", "SERIALIZABLE"};
    private NodeList<StatementNode> pending = new NodeList<>();
    /**
     * names and values always grow together, so indices line up.
     */
    private ArrayList<Object> names = new ArrayList<>();
    private ArrayList<Object> values = new ArrayList<>();

    public SetStatement(ParseContext context) {
        super(context);
    }

    public SetStatement(Tokenizer parser, ParseContext context) throws Exception {
        super(context);
        parser.expect("SET");
        Token token = parser.peek();
        // A token with null text is rejected with the current position.
        if (token.text == null) {
            throw new TdsParseException(16, ErrorCodes.describe(parser.getPosition()));
        }
        // Handles "SET <variable> = <expression>" by storing one name and the parsed expression.
        if (token.isVariable()) {
            parser.next();
            this.names.add(token.text);
            parser.expect("=");
            this.values.add(ParseUtil.parseExpression(parser, this));
        } else {
            while (!parser.isAtEnd()) {
                Token word = parser.peek();
                StatementNode sel = null;
                if (word.is("SELECT")) {
                    sel = ParseUtil.parseSelect(parser, context);
                }
                if (word.is("EXEC")) {
                    sel = new ExecStatement(parser, context);
                }

                if (sel != null) {
                    this.names.add(sel);
                    this.values.add(sel);
                } else {
                    if (word.is("SET")) {
                        parser.next();
                    }
                    if (word.is("")) {
                        parser.next();
                    } else {
                        String name = readOptionWords(parser, setOptions);
                        this.names.add(name);
                        // An option followed directly by a comma gets the placeholder value, which
                        // is filled in after the loop.
                        String value = "UNKNOWN_VALUE";
                        if (parser.peek().is(",")) {
                            parser.next();
                        } else {
                            value = readValue(name, parser);
                        }
                        this.values.add(value);
                    }
                }
            
            }
            // Each deferred value is replaced by the value of the option that follows it.
            for (int i = this.names.size() - 2; i >= 0; i--) {
                // Walking backwards lets values carry along a chain: for A, B, C ON, B takes "ON"
                // first and then A takes B's new value. A placeholder on the last entry stays as
                // it is.
                if (this.values.get(i).equals("UNKNOWN_VALUE")) {
                    this.values.set(i, this.values.get(i + 1));
                }
            }
        }
    }

    /**
     * Reads at least one token and keeps joining tokens with spaces while the text is not yet an
     * exact option, is still a prefix of one, and input remains. "TRANSACTION" grows to
     * "TRANSACTION ISOLATION LEVEL"; a word that prefixes no option stops after one token.
     */
    private String readOptionWords(Tokenizer parser, String[] options) throws Exception {
        StringBuilder sb = new StringBuilder();
        do {
            Token token = parser.next();
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(token.text);
        } while (!containsIgnoreCase(sb.toString(), options) && isPrefixOfAny(sb.toString(), options) && !parser.isAtEnd());
        return sb.toString();
    }

    /**
     * Only the isolation-level option takes a multi-word value, such as "READ COMMITTED"; every
     * other option takes the next single token.
     */
    private String readValue(String name, Tokenizer parser) throws Exception {
        if (StringUtil.equalsIgnoreCase(name, "TRANSACTION ISOLATION LEVEL")) {
            return readOptionWords(parser, isolationLevels);
        }
        return parser.next().text;
    }

    private static boolean isPrefixOfAny(String s, String[] options) {
        // The prefix test runs on the text after StringUtil.normalize and is case-sensitive,
        // unlike containsIgnoreCase.
        s = StringUtil.normalize(s);
        for (int i = 0; i < options.length; i++) {
            if (options[i].startsWith(s)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsIgnoreCase(String s, String[] options) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void visit(StatementVisitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        // Builds an empty statement and then fills it through copyFrom.
        SetStatement copy = new SetStatement(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(StatementNode src) {
        super.copyFrom(src);
        SetStatement stmt = (SetStatement) src;
        this.pending = stmt.pending.copy();
        // New list objects are created, but their elements, including any embedded statements, are
        // shared with the source.
        this.names = new ArrayList<>(stmt.names);
        this.values = new ArrayList<>(stmt.values);
    }
}
