package BrivaVex;

/**
 * The parse context that statements keep (getConnection()). One thing under several names:
 * ConnectionContext, SqlConnectionContext, QueryRoot and ParserContext are this type too.
 * Nothing in the parser reads from it yet; callers pass null.
 */
public interface DatabaseContext {
}
