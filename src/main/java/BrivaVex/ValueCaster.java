package BrivaVex;

/**
 * Turns a value into what a column of the cache database takes.
 */
public interface ValueCaster {
  Object castDateValue(Object value, ColumnOptions options) throws Exception;
}
