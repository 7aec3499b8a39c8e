package BrivaVex;

/**
 * The values of a script item: the same item model as ResultRow (a LogEntry, as the engine's items are both).
 */
public class ItemValues extends LogEntry {
}
