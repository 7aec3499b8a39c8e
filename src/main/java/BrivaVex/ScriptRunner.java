package BrivaVex;

/** An op the engine runs as a script (ResourceLoader): its rows go to the context's resolver. */
public interface ScriptRunner {
  void execute(ExecutionContext context, boolean repeatPass) throws DriverException;
}
