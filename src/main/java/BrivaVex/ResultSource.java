package BrivaVex;

/**
 * A source of tokens that the statements read from (ResultWrapper).
 */
public interface ResultSource {
}
