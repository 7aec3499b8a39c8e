package BrivaVex;

/**
 * The parse context under all its names at once (see DatabaseContext): a ParserContext can be
 * handed to every statement.
 */
public interface ParserContext extends ConnectionContext, SqlConnectionContext, QueryRoot {
}
