package BrivaVex;

/**
 * Whether a column is a key of a cache table: its own key, or one of the options' key names.
 */
public class KeyChecker {
  public static boolean isKeyColumn(ColumnDescriptor column, ColumnOptions options) {
    if (column.isKey()) {
      return true;
    }
    for (String name : options == null || options.items == null ? new String[0] : options.items) {
      if (name.equalsIgnoreCase(column.getName())) {
        return true;
      }
    }
    return false;
  }
}
