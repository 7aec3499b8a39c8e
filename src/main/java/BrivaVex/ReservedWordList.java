package BrivaVex;

import java.util.Collection;
import java.util.HashSet;

/**
 * The words a cache database reserves: names that are quoted when written.
 */
public class ReservedWordList implements WordList {
  private final HashSet<String> words = new HashSet<String>();

  public void addAll(String[] list) {
    for (String w : list) {
      words.add(w.trim().toUpperCase());
    }
  }

  public void addAll(Collection<String> list) {
    addAll(list.toArray(new String[0]));
  }

  public boolean contains(String word) {
    return word != null && words.contains(word.toUpperCase());
  }
}
