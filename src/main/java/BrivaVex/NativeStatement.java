/*
 * Statement node that holds raw native text following the NativeExecute keyword. The parsing
 * constructor reads one token as that text and then requires the statement to end there. Executing
 * it does nothing, and clone copies the text through copyFrom.
 */
package BrivaVex;

public class NativeStatement extends AbstractDatabaseObject {

  private String nativeStatement;

  public NativeStatement(DatabaseContext context) {
    super(context);
  }

  public NativeStatement(ResultWrapper helper, DatabaseContext parserContext)
      throws Exception {
    super(parserContext);

    helper.setQuery("NativeExecute");

    Token token = helper.getNextRow();
    // An empty token means the input ended right after the keyword.
    if (token.isEmpty()) {
      throw MessageFormatter.formatError("Expected a native statement after 'NativeExecute', but statement ended prematurely.");
    } else {
      nativeStatement = token.text;
    }

    Token expected = helper.getCurrentRow();

    // Parsing succeeds when the helper is still open or the next token is empty; anything else is
    // reported as an unexpected token.
    if (helper.isOpen() || expected.equals(Token.EMPTY))
      return;

    throw MessageFormatter.formatError("Unexpected token encountered: [{0}].", expected.text);
  }

  public String getNativeStatement() {
    return nativeStatement;
  }

  @Override
  public void execute(StatementVisitor visitor) throws Exception {
    //nop
  }

  @Override
  public Object clone() {
    NativeStatement obj = new NativeStatement(null);
    obj.copyFrom(this);
    return obj;
  }

  @Override
  protected void copyFrom(AbstractDatabaseObject another) {
    super.copyFrom(another);
    NativeStatement ns = (NativeStatement) another;
    nativeStatement = ns.getNativeStatement();
  }
}
