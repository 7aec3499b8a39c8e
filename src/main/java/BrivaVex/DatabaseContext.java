package BrivaVex;

/**
 * The parse context that statements keep (getConnection()).
 * Nothing in the parser reads from it yet; callers pass null.
 */
public interface DatabaseContext {
}
