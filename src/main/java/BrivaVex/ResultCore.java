/*
 * Tokenizes SQL text once, in the constructor, and then serves the tokens through a cursor.
 * current and fetch look ahead without moving, next advances and records the token it passed, and
 * previous and updateFetchSize move back. applyQuery checks and consumes an expected token.
 * Whitespace and '--' line comments are dropped, while quoted text, numbers, words, '@' parameters
 * and symbols each become tokens.
 */
package BrivaVex;

import java.util.ArrayList;

/**
 * The SQL tokenizer behind ResultWrapper: splits the text into tokens and walks them with a cursor.
 */
final class ResultCore {
  /**
   * Built by the constructor and replaced only by shutdown.
   */
  private ArrayList<Token> tokens = new ArrayList<Token>();
  private int position = 0;
  /**
   * Starts as EMPTY, so metadata gives EMPTY until next is first called.
   */
  private Token last = Token.EMPTY;
  private final ConnectionOptions options;

  ResultCore(String text) {
    this(text, null);
  }

  ResultCore(String text, ConnectionOptions options) {
    this.options = options;
    int i = 0, n = text.length();
    while (i < n) {
      char c = text.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
        while (i < n && text.charAt(i) != '\n') i++;
      } else if (c == '\'' || c == '"' || c == '[' || c == '`') {
        // A bracket closes with ']', and every other quote closes with itself.
        String close = c == '[' ? "]" : String.valueOf(c);
        StringBuilder sb = new StringBuilder();
        int j = i + 1;
        while (true) {
          // The error names the offset of the opening quote.
          if (j >= n) throw new IllegalArgumentException(MessageFormatter.format("Unterminated quoted text starting at {0}.", i));
          // A doubled closing mark is one literal mark, so 'it''s' gives it's.
          if (text.startsWith(close + close, j)) { sb.append(close); j += 2; }
          else if (text.startsWith(close, j)) break;
          else sb.append(text.charAt(j++));
        }
        // Single quotes give a Literal; double quotes, brackets and backticks give a quoted
        // Identifier that keeps its open and close marks.
        tokens.add(c == '\'' ? new Token(sb.toString(), true, "'", "'", TokenType.Literal)
            : new Token(sb.toString(), true, String.valueOf(c), close, TokenType.Identifier));
        // j is on the closing mark, so the scan resumes after it.
        i = j + 1;
      } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
        // Digits and dots are taken greedily, so ".5" and "1.2.3" each form one Number token.
        int j = i;
        while (j < n && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.')) j++;
        tokens.add(new Token(text.substring(i, j), TokenType.Number));
        i = j;
      } else if (isNameChar(c) || c == '@' || c == '#') {
        // Inner '#' and '@' stay part of the word, and NULL in any case becomes a Null token.
        int j = i + 1;
        while (j < n && (isNameChar(text.charAt(j)) || text.charAt(j) == '#' || text.charAt(j) == '@')) j++;
        String word = text.substring(i, j);
        tokens.add(c == '@' ? new Token(word, TokenType.Parameter)
            : word.equalsIgnoreCase("NULL") ? new Token(word, TokenType.Null) : new Token(word, TokenType.Identifier));
        i = j;
      } else {
        Token t = symbol(text, i);
        tokens.add(t);
        i += t.text.length();
      }
    }
  }

  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$';
  }

  /**
   * symbol returns the first entry whose text starts at the offset, so an operator must be listed
   * before any entry that is its prefix.
   */
  private static final Token[] SYMBOLS = {Token.NULL_SAFE_EQUAL, Token.LESS_EQUAL, Token.GREATER_EQUAL,
    Token.DIAMOND_NOT_EQUAL, Token.NOT_EQUAL, Token.DOUBLE_EQUAL, Token.CONCAT, Token.EQUALS, Token.LESS,
    Token.GREATER, Token.PLUS, Token.MINUS, Token.STAR, Token.SLASH, Token.PERCENT, Token.BANG, Token.PIPE,
    Token.OPEN_PAREN, Token.CLOSE_PAREN, Token.DOT, Token.ESC_OPEN, Token.ESC_CLOSE, Token.PARAMETER,
    new Token(",", TokenType.Operator), new Token(";", TokenType.Operator)};

  private static Token symbol(String text, int i) {
    for (Token t : SYMBOLS) {
      if (text.startsWith(t.text, i)) return t;
    }
    // This is reached for any character that no entry matches.
    throw new IllegalArgumentException(MessageFormatter.format("Unexpected character [{0}] at {1}.", text.charAt(i), i));
  }

  /** True when the statement is closed by ';' and more text may follow. */
  boolean isActive() {
    return current().equalsText(";");
  }

  Token current() {
    return position < tokens.size() ? tokens.get(position) : Token.EMPTY;
  }

  /** The next count tokens from the cursor on, without moving it (Token.EMPTY past the end). */
  Token[] fetch(int count) {
    Token[] rows = new Token[count];
    for (int i = 0; i < count; i++) {
      // Positions past the end are filled with Token.EMPTY instead of failing.
      rows[i] = position + i < tokens.size() ? tokens.get(position + i) : Token.EMPTY;
    }
    return rows;
  }

  /** Returns the current token and moves past it. */
  Token next() {
    last = current();
    // At the end the position stays put, so repeated calls keep returning EMPTY.
    if (position < tokens.size()) position++;
    return last;
  }

  /** Moves back one token and returns it. */
  Token previous() {
    // At position 0 it stays and returns the first token.
    if (position > 0) position--;
    return current();
  }

  /** The token last moved past. */
  Token metadata() {
    return last;
  }

  Exception error(String message) {
    return new DriverException(ErrorCategory.SQL.name(), message);
  }

  /** Moves past the expected token, or fails naming what was found. */
  void applyQuery(String expected) throws Exception {
    Token t = current();
    // An EMPTY token means the cursor has passed the last token.
    if (t.isEmpty()) throw error(MessageFormatter.format("Expected '{0}' but statement ended prematurely.", expected));
    if (!t.equalsText(expected)) throw error(MessageFormatter.format("Expected '{0}'. Found: {1}", expected, t.text));
    next();
  }

  void applyCommand(String expected) throws Exception {
    applyQuery(expected);
  }

  int count() {
    return tokens.size();
  }

  /** The cursor's position, which updateFetchSize moves back to. */
  int fetchSize() {
    return position;
  }

  void updateFetchSize(int newPosition) {
    // The position is clamped to 0 through the token count, and the count means the end.
    position = Math.max(0, Math.min(newPosition, tokens.size()));
  }

  String catalog() {
    // Without options this is null.
    return options == null ? null : options.getCatalog();
  }

  String schema() {
    return options == null ? null : options.getSchema();
  }

  void shutdown() {
    // last is not reset here, so metadata still gives the token passed before the shutdown.
    tokens = new ArrayList<Token>();
    position = 0;
  }

  /** Writes a value as a name in the column's name format, e.g. "[%s]". */
  static String qualifiedName(TableRef value, ColumnRef column) {
    // The column's format must hold a %s for the value's text.
    return String.format(column.getNameFormat(), value.asString(""));
  }
}
