package BrivaVex;

/** An op the engine runs as a script (ResourceLoader): its rows go to the context's resolver. */
public interface ScriptRunner {
  void execute(EngineContext context, boolean repeatPass) throws DriverException;
}
