package BrivaVex;

/**
 * Turns any error into the driver's DriverException, as SqlExceptions does.
 */
public class ExceptionWrapper extends SqlExceptions {
}
