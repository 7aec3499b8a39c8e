package BrivaVex;

import java.util.Hashtable;

/**
 * What EXPLAIN [(Name = 'value', ...)] asks: the statement to explain (null when none follows) and its options.
 */
public class ParsedExplain {

  SqlQuery query = null;
  Hashtable<String, String> options = new Hashtable<String, String>();

  public SqlQuery getQuery() {
    return query;
  }

  /** An option's value (names without case), or null. */
  public String getOption(String name) {
    return options.get(name.toUpperCase());
  }
}
