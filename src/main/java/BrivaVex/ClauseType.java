package BrivaVex;

/**
 * The clause a filter left to the client comes from.
 */
public enum ClauseType {
  Where
}
