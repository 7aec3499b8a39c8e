package BrivaVex;

/** A script element (see StatementNode). */
public class SourceLocation extends StatementNode {
  public SourceLocation(String name, FileInfo script, int line) {
    super(name, script, line);
  }
}
