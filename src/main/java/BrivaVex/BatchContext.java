package BrivaVex;

import java.util.Vector;

/**
 * What a batch statement sends: the columns of its source rows (a temporary table) that the target table
 * has, with the target's descriptors of them.
 */
public class BatchContext {

  public String[] columnNames;
  public ColumnDescriptor[] descriptors;

  /**
   * Keeps only the source columns the target table also has, in the source's order; a null source
   * gives two empty arrays. The two arrays stay parallel.
   */
  public BatchContext(ApiRecord source, SqlParser query, ConnectionProperties connection) throws DriverException {
    Vector<String> names = new Vector<String>();
    Vector<ColumnDescriptor> columns = new Vector<ColumnDescriptor>();
    SchemaInfo target = new SchemaInfo(ConfigParser.getColumns(connection, null, null, query.getTable().getName()));
    for (String name : source == null ? new String[0] : source.getColumns()) {
      ColumnDescriptor c = target.get(name);
      if (c != null) {
        names.add(name);
        columns.add(c);
      }
    }
    columnNames = names.toArray(new String[0]);
    descriptors = columns.toArray(new ColumnDescriptor[0]);
  }
}
