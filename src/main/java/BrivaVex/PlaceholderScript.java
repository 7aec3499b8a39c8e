package BrivaVex;

/** An included script read from its file; its root element (location) hangs under the including element. */
public class PlaceholderScript extends ScriptSource {
  public StatementNode location;

  public PlaceholderScript(String path, String basePath) {
    super(path, basePath);
  }

  public void parse() throws DriverException {
    loadFile();
    // location is the root element just parsed, and stays null until parse() runs.
    location = root;
  }
}
