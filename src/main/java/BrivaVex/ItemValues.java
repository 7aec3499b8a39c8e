package BrivaVex;

/**
 * The values of a script item: the same item model as ResultRow.
 */
public class ItemValues extends ResultRow {
}
