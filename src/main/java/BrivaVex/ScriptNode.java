package BrivaVex;

/**
 * The engine's own elements. rsb:script runs its children (with method="GET|POST|MERGE|DELETE" only
 * for that method); rsb:info declares the script (read when it is loaded); rsb:set attr="[item.]attr"
 * value="..." sets an attribute (of "_input" when no item is named); rsb:call op="..." output="item"
 * runs an op and its body once for each row the op gives, that row in the output item; rsb:push pushes
 * an item (item="...", else the current output item), or op="..." each row of an op; rsb:break ends
 * the innermost rsb:call. An op is the connection's operation of that name, else a script file
 * (ResourceLoader; a relative path starts at the calling script's folder). ElseNode is rsb:else.
 */
public class ScriptNode implements ExecutableNode {

  /** Unwinds from rsb:break to the rsb:call it ends. */
  static class Break extends RuntimeException {
    final ScriptNode call;

    Break(ScriptNode call) {
      // No message, cause, suppression or stack trace: it only carries control flow, which keeps
      // creating it cheap.
      super(null, null, false, false);
      this.call = call;
    }
  }

  final StatementNode element;
  final String kind;
  private ScriptExpression value, op;

  ScriptNode(StatementNode element, String kind) throws SqlSyntaxException {
    this.element = element;
    this.kind = kind;
    if (kind.equals("set")) {
      required("attr");
      // A missing value sets the attribute to empty text.
      value = new ScriptExpression(StringUtils.defaultIfEmpty(element.getAttribute("value"), ""), element);
    } else if (kind.equals("call")) {
      op = new ScriptExpression(required("op"), element);
    } else if (kind.equals("push") && element.getAttribute("op") != null) {
      op = new ScriptExpression(element.getAttribute("op"), element);
    }
  }

  /** The handler of an rsb:script, info, set, call, push, break or else element (also with api: or arc:, or no prefix). */
  static ScriptNode create(StatementNode element) throws SqlSyntaxException {
    // Only a leading rsb:, api: or arc: is removed, so "xyz:set" stays unknown.
    String kind = element.name.replaceFirst("^(rsb|api|arc):", "");
    if (kind.equals("else")) {
      return new ElseNode(element);
    }
    // matches needs the whole name to match, so "settings" is not taken as "set".
    if (!kind.matches("script|info|set|call|push|break")) {
      throw new SqlSyntaxException(element.name, "Unknown element.", element);
    }
    return new ScriptNode(element, kind);
  }

  private String required(String attr) throws SqlSyntaxException {
    String v = element.getAttribute(attr);
    if (v == null) {
      throw new SqlSyntaxException(element.name, "The attribute '" + attr + "' must be specified.", element);
    }
    return v;
  }

  @Override
  public void evaluate(ExecutionContext context) throws DriverException {
    context.setPosition(element.line);
    context.enterElement(this);
    try {
      // A block without a method runs for any method, null included; one with a method runs only
      // for that method, ignoring case.
      if (kind.equals("script") || kind.equals("else")) {
        String method = element.getAttribute("method");
        if (method == null || method.equalsIgnoreCase(context.method)) {
          runChildren(context);
        }
      } else if (kind.equals("set")) {
        String attr = element.getAttribute("attr");
        int dot = attr.indexOf('.');
        // "row.name" sets name on the item row; with no dot, "name" sets it on _input, because
        // substring(0) is the whole attr.
        context.getTable(dot < 0 ? "_input" : attr.substring(0, dot)).set(attr.substring(dot + 1), value.evaluate(context));
      } else if (kind.equals("call")) {
        call(context);
      } else if (kind.equals("push")) {
        if (op != null) {
          // One LogEntry is reused for every row and cleared after each push, so the resolver must
          // copy what it keeps.
          runOp(context, op.evaluate(context), new LogEntry(), (c, row) -> {
            try {
              push(context, row);
            } finally {
              row.clear();
            }
          });
        } else {
          String item = element.getAttribute("item");
          push(context, item == null ? context.outputTable : context.getTable(item));
        }
      } else if (kind.equals("break")) {
        // A break outside any rsb:call is an error; inside one, it unwinds to the innermost call.
        ScriptNode call = enclosingCall(context);
        if (call == null) {
          throw new BreakException(element);
        }
        throw new Break(call);
      }
    } catch (DriverException ex) {
      context.reportError(this, ex);
      throw ex;
    } finally {
      // Always paired with enterElement, so context.running stays the stack of running elements
      // that enclosingCall and call rely on.
      context.exitElement(this);
    }
  }

  void runChildren(ExecutionContext context) throws DriverException {
    for (Object child : element.getChildren()) {
      ((StatementNode) child).node.evaluate(context);
    }
  }

  private static ScriptNode enclosingCall(ExecutionContext context) {
    // Searching from the top finds the innermost call.
    for (int i = context.running.size() - 1; i >= 0; i--) {
      ExecutableNode n = context.running.get(i);
      if (n instanceof ScriptNode && ((ScriptNode) n).kind.equals("call")) {
        return (ScriptNode) n;
      }
    }
    return null;
  }

  private static void push(ExecutionContext context, LogEntry row) throws DriverException {
    context.setCurrentTable(row);
    context.getResolver().addRow(context, row);
  }

  private void call(ExecutionContext context) throws DriverException {
    String outName = element.getAttribute("output");
    if (outName == null) {
      // This call is already running, so the outermost call writes to _out1 and one nested in it
      // to _out2, and nested calls don't clear each other's rows.
      int depth = 0;
      for (ExecutableNode n : context.running) {
        depth += n instanceof ScriptNode && ((ScriptNode) n).kind.equals("call") ? 1 : 0;
      }
      outName = "_out" + depth;
    }
    LogEntry out = context.getTable(outName);
    out.clear();
    try {
      runOp(context, op.evaluate(context), out, (c, row) -> {
        // The body sees this call's item as its output item; the previous one is restored even
        // when the body fails or breaks.
        LogEntry saved = context.outputTable;
        context.outputTable = out;
        try {
          runChildren(context);
        } finally {
          context.outputTable = saved;
          row.clear();
        }
      });
    } catch (Break b) {
      // Only a break aimed at this call stops here and ends its rows; a break for an outer call
      // passes on.
      if (b.call != this) {
        throw b;
      }
    }
  }

  /** Runs the op; each row it gives is put in the target item and handed to the sink. */
  private void runOp(ExecutionContext context, String name, LogEntry target, RowSink sink) throws DriverException {
    Object connection = context.parameters.get("connection");
    // A connection operation of that name takes precedence over a script file.
    RequestListener operation = connection instanceof ConnectionProperties ? ((ConnectionProperties) connection).getOperation(name) : null;
    if (operation == null) {
      ResourceLoader loader;
      try {
        String path = name.contains("://") ? name : LogUtils.resolvePath(context, element.script.directory, name);
        loader = new ResourceLoader(context, path, element.script.directory);
      } catch (DriverException ex) {
        // Syntax errors keep their own message; any other load failure becomes a syntax error on
        // this element that names the op.
        throw ex instanceof SqlSyntaxException ? ex : new SqlSyntaxException(element.name, "Could not load the op " + name + ". " + ex.getMessage(), element);
      }
      loader.execute(context.forCall(sink, target), true);
      return;
    }
    ResultRow input = ResultRow.copyOf(context.getInputTable(), true);
    operation.execute(new OperationContext(input, new ResultRow(), context.parameters, row -> {
      // Each row replaces the target's whole contents, so no attribute carries over from the
      // previous row.
      target.clear();
      target.copyFrom(row, true);
      sink.addRow(context, target);
    }));
  }
}
