package BrivaVex;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Stack;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An rsb: script: loading parses its XML into elements (each with its file and line) and compiles each
 * into its handler; rsb:info is read then, nothing runs. run() runs it for a statement. A compiled script
 * is kept in the engine's cache (ScriptCache) and taken again for the same file name, text and folder.
 */
public class ScriptSource implements CompiledScript {
  /** Whether the compiled script may be kept in the engine's cache. */
  public boolean cacheable = true;
  private String path, basePath, code;
  StatementNode root;

  public ScriptSource(String path) {
    this(path, null);
  }

  /** A script file; a relative path is taken from the base path. */
  public ScriptSource(String path, String basePath) {
    this.path = path;
    this.basePath = basePath;
  }

  /** Reads the script file and compiles it. */
  public void loadFile() throws DriverException {
    String file = LogUtils.resolvePath(null, basePath, path);
    load(new File(file).getParent(), file, LogUtils.readFile(null, file), null, null);
  }

  /**
   * Compiles the script text. basePath: the folder its relative paths start from (null: the folder of
   * path); path: its file (null: none); name: the name its errors give the file (null: path);
   * firstLine: the line of the file the text starts at (null: 1).
   */
  public void load(String basePath, String path, String code, String name, Integer firstLine) throws DriverException {
    // A null basePath falls back to the file's folder; with neither, relative paths have no base.
    this.basePath = basePath != null ? basePath : path == null ? null : new File(path).getParent();
    this.path = path;
    this.code = code;
    // Only text with a file is cached, under the compiled name of its path.
    String key = path == null ? null : LogUtils.toCompiledName(path);
    Object cached = key == null ? null : new ScriptCache().lookup(key, ScriptCache.COMPILED);
    // A cached script is reused only when its text and base folder are the same, so an edited
    // file, or the same name from another folder, compiles again.
    if (cacheable && cached instanceof ScriptSource && code.equals(((ScriptSource) cached).code)
        && Objects.equals(this.basePath, ((ScriptSource) cached).basePath)) {
      // The elements are shared with the cached script, and this call's name and firstLine are not
      // applied.
      root = ((ScriptSource) cached).root;
      return;
    }
    root = parse(code, new FileInfo(name != null ? name : path, this.basePath), firstLine == null ? 0 : firstLine - 1);
    compile(root);
    // A script without rsb:info still gets an empty CompiledResult, so getCompiledResult is
    // non-null after a load.
    if (root.compiledResult == null) {
      root.compiledResult = new CompiledResult(null);
    }
    if (cacheable && key != null) {
      new ScriptCache().store(key, ScriptCache.COMPILED, this);
    }
  }

  private static StatementNode parse(String code, FileInfo file, int lineOffset) throws DriverException {
    Stack<StatementNode> open = new Stack<StatementNode>();
    Vector<StatementNode> roots = new Vector<StatementNode>();
    // A one-slot array, so the anonymous handler can keep the locator SAX hands it before the
    // first element.
    Locator[] locator = new Locator[1];
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(code)), new DefaultHandler() {
        @Override
        public void setDocumentLocator(Locator l) {
          locator[0] = l;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
          // The locator gives the line where the start tag ends, plus the offset.
          StatementNode element = new StatementNode(qName, file, lineOffset + locator[0].getLineNumber());
          for (int i = 0; i < attributes.getLength(); i++) {
            element.attributes.add(new Attribute(attributes.getQName(i), attributes.getValue(i)));
          }
          // Well-formed XML has a single document element, so after a successful parse roots holds
          // exactly one.
          if (open.isEmpty()) {
            roots.add(element);
          } else {
            open.peek().addChild(element);
            element.setParent(open.peek());
          }
          open.push(element);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          open.pop();
        }
      });
    } catch (SAXParseException ex) {
      // Malformed XML becomes a syntax error at its line in the file, offset the same way as
      // element lines.
      throw new SqlSyntaxException("rsb:script", "The script is not well-formed XML: " + ex.getMessage(),
          new StatementNode(null, file, lineOffset + ex.getLineNumber()));
    } catch (Exception ex) {
      throw new DriverException("rsb:script", "Could not read the script: " + ex.getMessage(), ex);
    }
    return roots.get(0);
  }

  /** Makes the element's handler, then those of its children; rsb:info becomes the root's CompiledResult. */
  private static void compile(StatementNode element) throws SqlSyntaxException {
    String tag = element.name;
    // The special tags are tried in this order; any other tag must be a script element, or it
    // fails as unknown.
    ExecutableNode node = AttributeMapper.MAP_ALIASES.contains(tag) ? new AttributeMapper(element)
        : PatternMatcherRule.TYPE_NAMES.contains(tag) ? new PatternMatcherRule(element)
        : IncludeStatement.INCLUDE_TAGS.contains(tag) ? new IncludeStatement(element)
        : IncludeFileTag.INCLUDEC_TAGS.contains(tag) ? new IncludeFileTag(element)
        : ScriptNode.create(element);
    element.node = node;
    // The children of rsb:info are never compiled, and when there are several rsb:info elements
    // the last one wins.
    if (node instanceof ScriptNode && ((ScriptNode) node).kind.equals("info")) {
      element.getRoot().compiledResult = new CompiledResult(element);
      return;
    }
    // Loops over a copy, so the loop isn't upset when setChild takes the child out of the
    // element's children.
    for (Object c : new Vector(element.getChildren())) {
      StatementNode child = (StatementNode) c;
      compile(child);
      if (node instanceof NodeContainer) {
        ((NodeContainer) node).setChild(child);
      }
      // An rsb:else that is still among the children was not claimed by its parent, so it belongs
      // to no match.
      if (child.node instanceof ElseNode && element.getChildren().contains(child)) {
        throw new SqlSyntaxException(child.name, "rsb:else can only be used within a match.", child);
      }
    }
  }

  public CompiledResult getCompiledResult() {
    return root == null ? null : root.compiledResult;
  }

  public void execute(ExecutionContext context) throws DriverException {
    // root is set only by load, so execute needs a load first.
    root.node.evaluate(context);
  }

  /**
   * Runs the script for a statement. method: GET, POST, MERGE or DELETE (null: procedures; only
   * rsb:script blocks without a method run); input: the "_input" item; objects: "connection"
   * (ConnectionProperties, whose getOperation finds the ops), "query"; each rsb:push row goes to the sink.
   */
  public void run(String method, ResultRow input, Hashtable<String, Object> objects, TableHandler sink) throws DriverException {
    run(method, input, objects, sink, null);
  }

  /** As run(method, input, objects, sink), rsb:includec writing to the output stream. */
  public void run(String method, ResultRow input, Hashtable<String, Object> objects, TableHandler sink, OutputStream output)
      throws DriverException {
    ExecutionContext context = new ExecutionContext();
    context.method = method;
    // With no objects there is no connection, so every op runs as a script file.
    context.parameters = objects == null ? new Hashtable<String, Object>() : objects;
    context.output = output;
    // Each pushed row is copied before it reaches the sink, because the script reuses and clears
    // its row items.
    context.resolver = (c, row) -> sink.processRow(ResultRow.copyOf(row, true));
    context.getInputTable().copyFrom(input, true);
    context.reset();
    execute(context);
  }
}
