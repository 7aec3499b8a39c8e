package BrivaVex;

/** compiled://NAME: a script compiled earlier in this JVM, taken from the engine's cache by its file name when it runs. */
public class PrecompiledScript implements CompiledScript {
  private String path, basePath;
  private CompiledScript script;

  public PrecompiledScript(String path, String basePath) {
    this.path = path;
    this.basePath = basePath;
  }

  public boolean isLoaded() {
    return script != null;
  }

  /**
   * Throws when the cache has no compiled script under path, so execute needs a successful load
   * first.
   */
  public void load(ExecutionContext context) throws DriverException {
    script = LogUtils.loadCompiled(context, path, basePath);
    if (script == null) {
      throw new DriverException("rsb:call", "The compiled script " + path + " was not found.");
    }
  }

  public void execute(ExecutionContext context) throws DriverException {
    script.execute(context);
  }

  public CompiledResult getCompiledResult() {
    // Null until load has found the script.
    return script == null ? null : script.getCompiledResult();
  }
}
