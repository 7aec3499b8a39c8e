package BrivaVex;

/**
 * Builds the errors of SQL conversion: ErrorFactory's errors.
 */
public class SqlErrorBuilder extends ErrorFactory {
}
