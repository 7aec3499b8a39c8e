package BrivaVex;

/**
 * Reads the files a procedure is given.
 */
public class FileUtil {
  /** The text of the file; the mode is how it is opened (read). */
  public static String readFile(OperationContext context, String path, int mode) throws DriverException {
    return LogUtils.readFile(context, path);
  }
}
