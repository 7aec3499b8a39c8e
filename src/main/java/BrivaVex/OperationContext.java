package BrivaVex;

import java.util.Hashtable;

/**
 * What an operation runs with: its input row (the script's inputs and settings), its output row,
 * the shared objects ("connection", "query") and the handler that receives the rows it pushes.
 * A row context (forRow) holds one parsed row as both its input and its output.
 */
public class OperationContext {

  private ResultRow input;
  private ResultRow output;
  private ResultRow mapped = new ResultRow();
  private Hashtable<String, Object> objects;
  private TableHandler handler;

  public OperationContext(ResultRow input, ResultRow output, Hashtable<String, Object> objects, TableHandler handler) {
    // Null rows and objects become empty ones, so the getters never give null; a null handler
    // drops the rows pushRow and save hand over.
    this.input = input == null ? new ResultRow() : input;
    this.output = output == null ? new ResultRow() : output;
    this.objects = objects == null ? new Hashtable<String, Object>() : objects;
    this.handler = handler;
  }

  /**
   * A context for one row of a response: the row is its input and output, and the current output row of
   * this context too; values mapped from outside the rows come along.
   */
  public OperationContext forRow(ResultRow row, ResultRow mappedValues) {
    // This context's output becomes the row too, so a pushRow here hands over that same row.
    output = row;
    // The row context shares this context's objects and handler.
    OperationContext rowContext = new OperationContext(row, row, objects, handler);
    rowContext.mapped = mappedValues == null ? new ResultRow() : mappedValues;
    return rowContext;
  }

  // ---- shared objects

  public Object getObject(String name) {
    return objects.get(name);
  }

  public void setObject(String name, Object value) {
    objects.put(name, value);
  }

  public Hashtable<String, Object> getObjects() {
    return objects;
  }

  // ---- input values

  public String getProperty(String name) {
    return input.get(name);
  }

  public String getValue(String name, int index) {
    return input.getValue(name, index);
  }

  public int getCount(String name) {
    return input.getCount(name);
  }

  public void setProperty(String name, String value) {
    input.set(name, value);
  }

  // ---- rows

  public ResultRow createRow() {
    return new ResultRow();
  }

  public ResultRow getInputRow() {
    return input;
  }

  public ResultRow getOutputRow() {
    return output;
  }

  public ResultRow getMappedValues() {
    return mapped;
  }

  // ---- output

  public void setOutputValue(String name, String value) {
    output.set(name, value);
  }

  public void setOutputValueAt(String name, String value, int index) {
    // The index is zero-based: index 0 of "x" is stored as "x#1".
    output.set(name + "#" + (index + 1), value);
  }

  /** Hands the output row to the handler and starts the next row empty. */
  public void pushRow() throws DriverException {
    ResultRow row = output;
    // The fresh row is in place before the handler runs, so later values never land in the row
    // handed over.
    output = new ResultRow();
    if (handler != null) {
      handler.processRow(row);
    }
  }

  /** Hands the context's properties (its input row, where setProperty writes) to the handler as a row. */
  public void save() throws DriverException {
    if (handler != null) {
      handler.processRow(ResultRow.copyOf(input, true));
    }
  }

  // ---- running other operations

  /** An identifier of the connection's session. */
  public String getSessionId() {
    // Needs a ConnectionProperties under "connection"; the identity hash is the same for the same
    // context object but is not guaranteed unique.
    return String.valueOf(System.identityHashCode(((ConnectionProperties) getObject("connection")).getContext()));
  }

  /** Runs the operation with this context's inputs and gives the rows it pushes. */
  public ResultRow[] query(RequestListener operation, String sessionId) throws DriverException {
    CommandStatement statement = new CommandStatement(((ConnectionProperties) getObject("connection")).getContext(), this, operation, new Hashtable());
    try {
      statement.execute();
      return statement.getRows().toArray(new ResultRow[0]);
    } catch (DriverException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new DriverException("", ex.getMessage(), ex);
    }
  }

  /** Runs the operation with the given input and output rows; its rows go to the handler. */
  public void execute(RequestListener operation, ResultRow params, TableHandler rowHandler, ResultRow outputRow) throws DriverException {
    // The new context shares this context's objects, so operations run this way see the same
    // connection and query.
    operation.execute(new OperationContext(params, outputRow, objects, rowHandler));
  }
}
