package BrivaVex;

/**
 * A table, view or procedure of the driver: its name, type, description and rsb: script
 * (built in, from TwitterAdsSchema, or a file of the Location folder).
 */
public class Table {

  private String name;
  private String type;
  private String description;
  private String script;
  private String path;
  private ScriptSource source = null;

  /** type is TABLE, VIEW or PROCEDURE; path is the script's file, or its name when built in. */
  public Table(String name, String type, String description, String script, String path) {
    this.name = name;
    this.type = type;
    this.description = description;
    this.script = script;
    this.path = path;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public boolean isProcedure() {
    return "PROCEDURE".equals(type);
  }

  public String getDescription() {
    return description;
  }

  public String getPath() {
    return path;
  }

  /** The compiled script, loaded once. */
  public synchronized ScriptSource getSource() throws DriverException {
    if (source == null) {
      ScriptSource s = new ScriptSource(null);
      s.load(new java.io.File(path).getParent(), path, script, null, null);
      source = s;
    }
    return source;
  }

  public ColumnDescriptor[] getColumns() throws DriverException {
    return getSource().getCompiledResult().getColumns();
  }

  public ColumnDescriptor[] getInputs() throws DriverException {
    return getSource().getCompiledResult().getInputs();
  }

  public ColumnDescriptor[] getOutputs() throws DriverException {
    return getSource().getCompiledResult().getOutputs();
  }

  public ResultRow getInfo() throws DriverException {
    return getSource().getCompiledResult().getInfo();
  }
}
