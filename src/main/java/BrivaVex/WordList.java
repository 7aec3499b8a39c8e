package BrivaVex;

/**
 * A set of words, matched without case.
 */
public interface WordList {
  boolean contains(String word);
}
