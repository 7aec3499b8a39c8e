package BrivaVex;

import java.util.Hashtable;

/**
 * Reads connection strings and the column definitions of tables.
 */
public class ConfigParser {

  /**
   * Parses "Name=Value;Name2='Value;2'": values in single or double quotes may hold ';' (a doubled quote
   * stands for one quote). Names and values are trimmed.
   */
  public static Hashtable<String, String> parse(String connectionString) throws DriverException {
    // Quoted values may hold ';' and '=', so the string is walked by hand rather than split on
    // ';'.
    Hashtable<String, String> result = new Hashtable<String, String>();
    int i = 0;
    int n = connectionString.length();
    while (i < n) {
      int eq = connectionString.indexOf('=', i);
      int semi = connectionString.indexOf(';', i);
      // A part with no '=' before its ';' or the end holds no pair. It may only be blank, as in
      // "a=1;;b=2" or a trailing ';'.
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? connectionString.substring(i) : connectionString.substring(i, semi)).trim();
        if (rest.length() > 0) {
          throw new DriverException("ConnectionString", "Invalid connection string near '" + rest + "'.");
        }
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      String name = connectionString.substring(i, eq).trim();
      i = eq + 1;
      // Only spaces are skipped, so a quote after them still opens a quoted value.
      while (i < n && connectionString.charAt(i) == ' ') {
        i++;
      }
      StringBuilder value = new StringBuilder();
      if (i < n && (connectionString.charAt(i) == '"' || connectionString.charAt(i) == '\'')) {
        char quote = connectionString.charAt(i++);
        while (true) {
          if (i >= n) {
            throw new DriverException("ConnectionString", "Unterminated quoted value of '" + name + "'.");
          }
          char c = connectionString.charAt(i++);
          if (c == quote) {
            // A doubled quote inside the quotes stands for one quote: 'it''s' gives it's.
            if (i < n && connectionString.charAt(i) == quote) {
              value.append(quote);
              i++;
              continue;
            }
            break;
          }
          value.append(c);
        }
        // Anything after the closing quote, up to the next ';', is dropped.
        semi = connectionString.indexOf(';', i);
        i = semi < 0 ? n : semi + 1;
      } else {
        semi = connectionString.indexOf(';', i);
        value.append(semi < 0 ? connectionString.substring(i) : connectionString.substring(i, semi));
        i = semi < 0 ? n : semi + 1;
      }
      // A pair with an empty name is dropped. A later pair with the same name, matched with case,
      // replaces the earlier one.
      if (name.length() > 0) {
        result.put(name, value.toString().trim());
      }
    }
    return result;
  }

  /** The columns of a table of the connection. */
  public static ColumnDescriptor[] getColumns(ConnectionProperties connection, String catalog, String schema, String table) throws DriverException {
    Table t = connection.getContext().findTable(table);
    if (t == null) {
      throw new DriverException("SQL", "The table '" + table + "' does not exist.");
    }
    return t.getColumns();
  }

  /** The columns and inputs of the table a statement reads or writes. */
  public static SchemaInfo loadParameters(OperationContext context, QueryNode source) throws DriverException {
    Table t = ((ConnectionProperties) context.getObject("connection")).getContext().findTable(source.getName());
    if (t == null) {
      throw new DriverException("SQL", "The table '" + source.getName() + "' does not exist.");
    }
    return new SchemaInfo(t.getColumns(), t.getInputs());
  }

  /** The value a statement writes into the column (INSERT/UPDATE values), or null. */
  public static String findInsertValue(java.util.List<Row> values, String name) {
    for (Row r : values) {
      // The first row of that name (any case) with a non-null value wins. Rows with a null value
      // are passed over.
      if (r.getName().equalsIgnoreCase(name) && r.getValue() != null) {
        return ClientQueryProcessor.valueOf(r.getValue());
      }
    }
    return null;
  }

  public static String getValue(java.util.List<Row> values, String name) {
    return findInsertValue(values, name);
  }

  /** The value of a column = value condition of the WHERE (ANDed), or null. */
  public static String findCriteriaValue(Expression criteria, String name) {
    ResultRow values = new ResultRow();
    // The column = value conditions of the WHERE are gathered into one row, and the name is looked
    // up in it.
    ClientQueryProcessor.addCriteria(criteria, values);
    return values.get(name);
  }

  public static String getCriteriaValue(Condition criteria, String name) {
    return findCriteriaValue(criteria, name);
  }

  public static ResultRow getHttpSettings(OperationContext context) {
    return HttpUtils.getRequestOptions(context);
  }
}
