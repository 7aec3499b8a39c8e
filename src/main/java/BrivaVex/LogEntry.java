package BrivaVex;

/**
 * An item of the script engine and of log records: the same item model as ResultRow.
 */
public class LogEntry extends ResultRow {
}
