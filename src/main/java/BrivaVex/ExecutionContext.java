package BrivaVex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The state a script runs with: its items (named LogEntry rows, "_input" among them), the sink its
 * rsb:push rows go to, the run's objects ("connection", "query"), the output stream, and the elements
 * being run.
 */
public class ExecutionContext {

  /** What all contexts of one run share: the scripts and includes being run, and the hints called scripts take over. */
  public static class State {
    /**
     * One State is shared by every context of a run, because createChild passes the same object.
     */
    public Stack scriptStack = new Stack();
    public Stack includeStack = new Stack();
    public Vector hintNames = new Vector();
  }

  private static final Logger LOG = Logger.getLogger("BrivaVex.script");

  public State state = new State();
  /** The run's objects: "connection" (ConnectionProperties), "query" (the parsed statement). */
  public Hashtable<String, Object> parameters = new Hashtable<String, Object>();
  /** Values a called script takes over from its caller, for the names in state.hintNames. */
  public Hashtable<String, Object> hints = new Hashtable<String, Object>();
  /** The engine's output stream (rsb:includec writes to it), or null. */
  public OutputStream output;
  OutputStream resultStream;
  /** GET, POST, MERGE or DELETE: the rsb:script blocks of that method run; null: only those without one. */
  String method;
  /**
   * Keys are lower-cased names, so lookups ignore case.
   */
  Hashtable<String, LogEntry> items = new Hashtable<String, LogEntry>();
  RowSink resolver;
  LogEntry outputTable, sourceTable, currentTable;
  Stack<ExecutableNode> running = new Stack<ExecutableNode>();
  private int line;
  private ExecutableNode current;
  private DriverException lastError;

  /** The item of that name, made empty when there is none. */
  public LogEntry getTable(String name) {
    // Adds the item when it is missing, so this never returns null.
    LogEntry item = items.get(name.toLowerCase());
    if (item == null) {
      item = new LogEntry();
      item.setName(name);
      items.put(name.toLowerCase(), item);
    }
    return item;
  }

  /** The item of that name, or null. */
  public LogEntry getInputItem(String name) {
    // Unlike getTable, this adds nothing when the name is missing.
    return items.get(name.toLowerCase());
  }

  public LogEntry getOutputItem(String name) {
    return getTable(name);
  }

  public LogEntry getInputTable() {
    return getTable("_input");
  }

  /** The current output item: that of the rsb:call whose body runs, else "_out0". */
  public LogEntry getOutputTable() {
    return outputTable;
  }

  /** The item a called op's rows are copied into (the call's output item). */
  public LogEntry getSourceTable() {
    return sourceTable;
  }

  /** The item last pushed. */
  public LogEntry getCurrentTable() {
    return currentTable;
  }

  public void setCurrentTable(LogEntry item) {
    currentTable = item;
  }

  /** Where this context's rsb:push rows go. */
  public RowSink getResolver() {
    return resolver;
  }

  /** A context for a called script: its own items, its rows going to the resolver; the run's objects and method stay. */
  public ExecutionContext createChild(RowSink resolver, OutputStream output, OutputStream resultStream) {
    ExecutionContext child = new ExecutionContext();
    // The run's objects are the same table, not a copy. Items, hints and the running stack start
    // empty in the child.
    child.parameters = parameters;
    child.method = method;
    child.state = state;
    child.resolver = resolver;
    child.output = output;
    child.resultStream = resultStream;
    return child;
  }

  /** A view of this context for running an op: same items, rows going to the sink, the target as source and output item. */
  ExecutionContext forCall(RowSink sink, LogEntry target) {
    ExecutionContext call = createChild(sink, output, resultStream);
    // Shares the caller's items, so values the op sets are seen by the caller.
    call.items = items;
    // The op's rows land in target, which serves as both source and output item.
    call.sourceTable = call.outputTable = target;
    return call;
  }

  /** Starts a run: nothing running or pushed yet, the default output item "_out0" empty. */
  public void reset() {
    running.clear();
    currentTable = null;
    outputTable = getTable("_out0");
    // The same "_out0" object is emptied, so anyone holding it sees it cleared.
    outputTable.clear();
  }

  public OutputStream getOutput() {
    return output;
  }

  public OutputStream getResultStream() {
    return resultStream;
  }

  public void setResultStream(OutputStream stream) {
    resultStream = stream;
  }

  public void flush() throws DriverException {
    try {
      // Either stream may be null and is then skipped.
      if (output != null) output.flush();
      if (resultStream != null) resultStream.flush();
    } catch (IOException ex) {
      throw new DriverException("CORE", "Could not write the script output: " + ex.getMessage(), ex);
    }
  }

  /** The file opened for reading, or null when it cannot be opened. */
  public InputStream openStream(String path) {
    try {
      return new StreamOpener(this).open(path, "r", false);
    } catch (IOException ex) {
      // Any IOException gives null, so callers must check the result.
      return null;
    }
  }

  /** The text of the script file at the path, or null when there is no such file. */
  public String readScript(String path) throws DriverException {
    // A missing path or a directory gives null rather than an error.
    return new File(path).isFile() ? LogUtils.readFile(null, path) : null;
  }

  public ScriptCache getCache() {
    // Each call gives a new ScriptCache object.
    return new ScriptCache();
  }

  // ---- the element being run

  public void setPosition(int line) {
    this.line = line;
  }

  public void setNode(ExecutableNode node) {
    current = node;
  }

  public void enterElement(ExecutableNode node) {
    running.push(node);
  }

  public void exitElement(ExecutableNode node) {
    // Removes the last occurrence, so a node entered twice keeps its outer entry. A node not
    // present is ignored.
    int i = running.lastIndexOf(node);
    if (i >= 0) running.remove(i);
  }

  /** An element failed: the error is logged once, where it first comes up. */
  public void reportError(ExecutableNode node, DriverException ex) {
    // Compared by identity, so the same exception rethrown by enclosing elements is logged once at
    // FINE. Line and node are those last set.
    if (ex != lastError) {
      lastError = ex;
      LOG.log(Level.FINE, "Script error at line " + line + " (" + (current == null ? node : current) + "): " + ex.getMessage(), ex);
    }
  }
}
