package BrivaVex;

import java.util.Vector;

/**
 * The outputs a script declares (rsb:info output). When a caller runs the script as an op, they map the
 * rows it gave to the caller's output item: each declared output gets the values of all rows.
 */
public class OutputMapping extends Vector<ColumnDescriptor> {
  /** Whether the mapping is applied; on unless a caller turns it off. */
  public boolean enabled = true;

  public OutputMapping(Vector<ColumnDescriptor> outputs) {
    super(outputs);
  }

  /** results: the caller's output item as it was before the first row, then the rows. */
  public void apply(ExecutionContext context, Vector results) {
    // Results must hold at least the caller's item at index 0; an empty vector fails here.
    LogEntry target = context.getOutputTable();
    target.clear();
    target.copyFrom((ResultRow) results.get(0), true);
    for (int i = 1; i < results.size(); i++) {
      for (ColumnDescriptor output : this) {
        String v = ((ResultRow) results.get(i)).get(output.getName());
        // A row without a declared output adds nothing; values are appended in row order.
        if (v != null) {
          target.addValue(output.getName(), v);
        }
      }
    }
  }
}
