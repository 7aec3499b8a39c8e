package BrivaVex;

/**
 * The rows of a command statement.
 */
public class RowSet extends RowSetBase {
}
