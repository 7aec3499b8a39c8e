package BrivaVex;

/** A SELECT under the name UpdateStatement uses while it reads the FROM of an UPDATE. */
public class SelectCommand extends SelectStatement {
  public SelectCommand(DatabaseContext context) {
    super(context);
  }
}
