package BrivaVex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The driver's logging operation (LogConfig.loggerName): appends a log entry (timestamp, type, script,
 * message) to the connection's Logfile when the entry's type is within its Verbosity
 * (error, warning and info at 1, debug at 3, verbose at 4). Without a Logfile nothing is written.
 * When the file would pass MaxLogFileSize, a new file is started with the date and time appended to the
 * Logfile's name; with MaxLogFileCount above 0, the oldest files past that count are deleted.
 */
public class LogFileWriter implements RequestListener {

  private static final Pattern SIZE = Pattern.compile("(?i)\\s*(\\d+)\\s*([KMG]?)B?\\s*");
  private ConnectionProperties settings;

  public LogFileWriter(ConnectionProperties settings) {
    this.settings = settings;
  }

  public String getName() {
    return LogConfig.loggerName;
  }

  /**
   * Any type other than these, including verbose, is level 4 and is written only at Verbosity 4 or
   * higher.
   */
  static int levelOf(String type) {
    if (LogUtils.textEquals(type, "error") || LogUtils.textEquals(type, "warning") || LogUtils.textEquals(type, "info")) {
      return 1;
    }
    return LogUtils.textEquals(type, "debug") ? 3 : 4;
  }

  public void execute(OperationContext context) throws DriverException {
    String file = settings.get("Logfile");
    // Verbosity defaults to 1, so only error, warning and info entries are written unless it is
    // raised.
    if (SettingsUtil.isEmpty(file) || levelOf(context.getProperty("type")) > settings.getInt("Verbosity", 1)) {
      return;
    }
    String line = context.getProperty("timestamp") + " [" + context.getProperty("type") + "] " + context.getProperty("script") + ": "
        + context.getProperty("message") + System.lineSeparator();
    // One lock for all instances, so appends and rotation of different connections in this JVM
    // never interleave.
    synchronized (LogFileWriter.class) {
      File log = new File(file).getAbsoluteFile();
      // A dot at index 0 is not an extension: "app.log" gives "app" and ".log", ".log" gives
      // ".log" and "".
      int dot = log.getName().lastIndexOf('.') > 0 ? log.getName().lastIndexOf('.') : log.getName().length();
      String base = log.getName().substring(0, dot);
      String ext = log.getName().substring(dot);
      Vector<File> files = logFiles(log, base, ext);
      File current = files.isEmpty() ? log : files.lastElement();
      // An empty file always takes the line, even one longer than the limit, so an oversized line
      // cannot start file after file.
      if (current.length() > 0 && current.length() + line.getBytes(StandardCharsets.UTF_8).length > sizeOf(settings.get("MaxLogFileSize"))) {
        // The name is base_yyyyMMdd-HHmmssSSS plus ext: 8 and 9 digits, the shape logFiles
        // matches, and fixed width so names sort by time.
        current = new File(log.getParentFile(), base + "_" + new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date()) + ext);
        files.add(current);
      }
      // MaxLogFileCount defaults to -1, which deletes nothing; otherwise the oldest files go first
      // and the newest count files stay, the new one counted.
      for (int i = 0, count = settings.getInt("MaxLogFileCount", -1); count > 0 && i < files.size() - count; i++) {
        files.get(i).delete();
      }
      try (Writer w = new OutputStreamWriter(new FileOutputStream(current, true), StandardCharsets.UTF_8)) {
        w.write(line);
      } catch (java.io.IOException ex) {
        throw new DriverException("Logfile", "Unable to write to the log file " + current + ": " + ex.getMessage());
      }
    }
  }

  /** The Logfile (when it is there) and the files started after it (its name with a date and time), oldest first. */
  private static Vector<File> logFiles(File log, String base, String ext) {
    Pattern dated = Pattern.compile(Pattern.quote(base) + "_\\d{8}-\\d{9}" + Pattern.quote(ext));
    String[] names = log.getParentFile().list((dir, n) -> dated.matcher(n).matches());
    Vector<File> files = new Vector<File>();
    if (log.exists()) {
      files.add(log);
    }
    // File.list gives null when the folder cannot be listed; that is taken as no dated files.
    names = names == null ? new String[0] : names;
    // Fixed-width digits make name order the same as time order.
    Arrays.sort(names);
    for (String n : names) {
      files.add(new File(log.getParentFile(), n));
    }
    return files;
  }

  /** The bytes of a MaxLogFileSize: a number, or one with a unit (KB, MB, GB); 100 MB when not set. */
  static long sizeOf(String value) throws DriverException {
    Matcher m = SIZE.matcher(SettingsUtil.defaultIfEmpty(value, "100MB"));
    if (!m.matches()) {
      throw new DriverException("Logfile", "The MaxLogFileSize " + value + " is not a size in bytes.");
    }
    // The unit's index in " KMG" times 10 is the shift: "5MB" is 5 << 20 = 5242880 bytes; "512"
    // and "512b" are 512.
    return Long.parseLong(m.group(1)) << (10 * " KMG".indexOf(m.group(2).isEmpty() ? " " : m.group(2).toUpperCase()));
  }
}
