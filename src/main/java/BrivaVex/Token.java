/*
 * Immutable lexical token holding its text, its kind, whether it was quoted, and an optional
 * prefix and suffix, with shared constants for common symbols. Tokens compare equal when their
 * texts match ignoring case and their kinds are the same, and a token also equals a String with
 * the same text ignoring case. Neither equality nor hashCode looks at quoted, prefix or suffix.
 */
package BrivaVex;

public final class Token
{
	public final TokenType kind;
	public final String text;
	public final boolean quoted;

	public final String prefix;
	public final String suffix;

	/**
	 * isEmpty compares against EMPTY through equals, so any Identifier with empty text counts as
	 * empty, even a quoted one.
	 */
	public final static Token EMPTY = new Token ("", TokenType.Identifier);
	public final static Token NULL_TOKEN = new Token ("NULL", TokenType.Null);
	public final static Token PARAMETER = new Token ("?", TokenType.Parameter);
	public final static Token ESC_OPEN = new Token ("{", TokenType.ESCInitiator);
	public final static Token ESC_CLOSE = new Token ("}", TokenType.ESCTerminator);
	public final static Token OPEN_PAREN = new Token ("(", TokenType.Open);
	public final static Token CLOSE_PAREN = new Token (")", TokenType.Close);
	public final static Token DOT = new Token (".", TokenType.Dot);
	public final static Token EQUALS = new Token ("=", TokenType.Operator);
	public final static Token GREATER = new Token (">", TokenType.Operator);
	public final static Token GREATER_EQUAL = new Token (">=", TokenType.Operator);
	public final static Token LESS = new Token ("<", TokenType.Operator);
	public final static Token LESS_EQUAL = new Token ("<=", TokenType.Operator);
	public final static Token NOT_EQUAL = new Token ("!=", TokenType.Operator);
	public final static Token CONCAT = new Token ("||", TokenType.Operator);
	public final static Token DIAMOND_NOT_EQUAL = new Token ("<>", TokenType.Operator);
	public final static Token NULL_SAFE_EQUAL = new Token ("<=>", TokenType.Operator);
	public final static Token DOUBLE_EQUAL = new Token ("==", TokenType.Operator);
	public final static Token PLUS = new Token ("+", TokenType.Operator);
	public final static Token MINUS = new Token ("-", TokenType.Operator);
	public final static Token STAR = new Token ("*", TokenType.Operator);
	public final static Token SLASH = new Token ("/", TokenType.Operator);
	public final static Token PERCENT = new Token ("%", TokenType.Operator);
	public final static Token BANG = new Token ("!", TokenType.Operator);
	public final static Token PIPE = new Token ("|", TokenType.Operator);

	/**
	 * Short form: unquoted, with a null prefix and suffix.
	 */
	public Token (String text, TokenType kind) {
		this (text, false, null, null, kind);
	}

	public Token (String text, boolean quoted, String prefix,
		String suffix, TokenType kind)
	{
		this.kind = kind;
		this.text = text;
		this.quoted = quoted;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	public boolean isEmpty() {
		return equals(EMPTY);
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Only unquoted identifiers match a name, ignoring case; e.g. id matches "ID", but a quoted id
	 * does not.
	 */
	public boolean isIdentifierNamed (String name)
	{
		if (kind != TokenType.Identifier)
			return false;

		if (quoted)
			return false;
		return text.equalsIgnoreCase (name);
	}

	@Override
	public int hashCode() {
		// Works out to 97 * (679 + kind hash) + the hash of the lower-cased text.
		return (97 * (97 * 7 + this.kind.hashCode())) +
			this.text.toLowerCase().hashCode();
	}

	@Override
	public boolean equals (Object obj)
	{
		if (obj instanceof Token) {
			Token t = (Token) obj;
			// The non-short-circuit & evaluates both sides, and the result is the same as with &&.
			return text.equalsIgnoreCase(t.text)&
				(t.kind == kind);
		}
		// A String compares by text alone, ignoring kind and case; e.g. PARAMETER equals "?".
		if (obj instanceof String) {
			String s = (String) obj;
			return text.equalsIgnoreCase(s);
		}
		return false;
	}

	public boolean equalsText (String s) {
		return text.equalsIgnoreCase(s);
	}

	public boolean equalsObject (Object obj) {
		return equals(obj);
	}

	public boolean isParameter()
	{
		return equals(PARAMETER) || (kind == TokenType.Parameter)
			|| ((kind == TokenType.Identifier) &&
				text.startsWith("@") && (!quoted));
	}
}
