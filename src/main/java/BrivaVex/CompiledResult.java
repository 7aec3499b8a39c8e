/*
 * Reads an rsb:info element once, in the constructor, into three lists of column descriptors and a
 * row of the element's own attributes. Each child becomes a descriptor named by its name attribute
 * and goes to the list its element name picks. The getters hand back new arrays of those lists,
 * and the output mapping is built from the outputs.
 */
package BrivaVex;

import java.util.Vector;

/** What a script's rsb:info declares: columns (attr), inputs (input), outputs (output) and its own attributes. */
public class CompiledResult {
  private Vector<ColumnDescriptor> columns = new Vector<ColumnDescriptor>(), inputs = new Vector<ColumnDescriptor>(), outputs = new Vector<ColumnDescriptor>();
  private ResultRow info = new ResultRow();
  private OutputMapping outputMapping;

  /** From the rsb:info element; null: a script that declares nothing. */
  public CompiledResult(StatementNode infoElement) {
    if (infoElement != null) {
      for (Object a : infoElement.attributes) {
        info.set(((Attribute) a).getName(), ((Attribute) a).getValue());
      }
      for (Object c : infoElement.getChildren()) {
        StatementNode child = (StatementNode) c;
        ResultRow row = new ResultRow();
        for (Object a : child.attributes) {
          row.set(((Attribute) a).getName(), ((Attribute) a).getValue());
        }
        // Any other child element name gives null here, so that child is skipped.
        Vector<ColumnDescriptor> list = child.name.equals("attr") ? columns : child.name.equals("input") ? inputs : child.name.equals("output") ? outputs : null;
        if (list != null) {
          list.add(new ColumnDescriptor(row.get("name"), row));
        }
      }
    }
    // Built even when infoElement is null, from the empty outputs list.
    outputMapping = new OutputMapping(outputs);
  }

  public ColumnDescriptor[] getColumns() {
    return columns.toArray(new ColumnDescriptor[0]);
  }

  public ColumnDescriptor[] getInputs() {
    return inputs.toArray(new ColumnDescriptor[0]);
  }

  public ColumnDescriptor[] getOutputs() {
    return outputs.toArray(new ColumnDescriptor[0]);
  }

  /** The rsb:info element's own attributes (title, description, other:ishidden ...). */
  public ResultRow getInfo() {
    return info;
  }

  public OutputMapping getOutputMapping() {
    return outputMapping;
  }
}
