package BrivaVex;

/** A script's run state as the engine makes it: one object for every name its users give it (see ExecutionContext). */
public class ScriptContext extends EngineContext {
}
