package BrivaVex;

/**
 * The logging settings of the driver: the name of the operation that writes log entries to the Logfile.
 */
public class LogConfig {
  public static String loggerName = "coreWriteLog";
}
