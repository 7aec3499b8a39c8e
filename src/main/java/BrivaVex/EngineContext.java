package BrivaVex;

/** A script's run state (see ExecutionContext). */
public class EngineContext extends ExecutionContext {
}
