package BrivaVex;

import java.io.File;

/** Parts of file paths. */
public class PathUtils {
  /** The file name without its extension. */
  public static String getName(String path) {
    String name = new File(path).getName();
    return name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
  }

  /** The extension of the file name, without the dot ("" when none). */
  public static String getExtension(String path) {
    String name = new File(path).getName();
    return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
  }
}
