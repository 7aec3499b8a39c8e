package BrivaVex;

/**
 * Executable compiled script that also exposes its compiled result.
 */
public interface CompiledScript {

  /**
   * Executes the compiled script given a state.
   *
   * @throws DriverException if an error occurs during execution.
   */
  void execute(ExecutionContext rscope) throws DriverException;

  CompiledResult getCompiledResult();
}
