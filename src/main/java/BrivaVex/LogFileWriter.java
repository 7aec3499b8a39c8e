package BrivaVex;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The driver's logging operation (LogConfig.loggerName): appends a log entry (timestamp, type, script,
 * message) to the connection's Logfile when the entry's type is within its Verbosity
 * (error, warning and info at 1, debug at 3, verbose at 4). Without a Logfile nothing is written.
 */
public class LogFileWriter implements RequestListener {

  private ConnectionProperties settings;

  public LogFileWriter(ConnectionProperties settings) {
    this.settings = settings;
  }

  public String getName() {
    return LogConfig.loggerName;
  }

  static int levelOf(String type) {
    if (LogUtils.textEquals(type, "error") || LogUtils.textEquals(type, "warning") || LogUtils.textEquals(type, "info")) {
      return 1;
    }
    return LogUtils.textEquals(type, "debug") ? 3 : 4;
  }

  public void execute(OperationContext context) throws DriverException {
    String file = settings.get("Logfile");
    if (SettingsUtil.isEmpty(file) || levelOf(context.getValue("type")) > settings.getInt("Verbosity", 1)) {
      return;
    }
    String line = context.getValue("timestamp") + " [" + context.getValue("type") + "] " + context.getValue("script") + ": "
        + context.getValue("message") + System.lineSeparator();
    synchronized (LogFileWriter.class) {
      try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
        w.write(line);
      } catch (java.io.IOException ex) {
        throw new DriverException("Logfile", "Unable to write to the log file " + file + ": " + ex.getMessage());
      }
    }
  }
}
