package BrivaVex;

/** A file attribute of a script element (see ScriptExpression); toString gives it as written. */
public class FileReference extends ScriptExpression {
  public FileReference(String text, StatementNode element) {
    super(text, element);
  }

  public String resolve(ExecutionContext context) throws DriverException {
    return evaluate(context);
  }
}
