package BrivaVex;

/** A script element (see StatementNode). */
public class TagInfo extends SourceLocation {
  public TagInfo(String name, FileInfo script, int line) {
    super(name, script, line);
  }
}
