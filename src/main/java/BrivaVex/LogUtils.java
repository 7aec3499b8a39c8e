package BrivaVex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarFile;

/**
 * Static helpers for the script engine's paths, script sources and log entries.
 */
public class LogUtils {

  // script engine: paths and script sources

  /** The file name of the path, or null. */
  public static String getFileName(String path) {
    return path == null ? null : new File(path).getName();
  }

  public static String getParentPath(String path) {
    // Null for a path without a folder part.
    return new File(path).getParent();
  }

  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  /** The path with "~" standing for the user's home folder. */
  public static String expandPath(ExecutionContext context, String path) {
    // Every "~" is replaced, wherever it stands in the path, not only at its start.
    return path.replace("~", System.getProperty("user.home"));
  }

  public static String resolveHomePath(ExecutionContext context, String path) {
    return expandPath(context, path);
  }

  /** The file path taken from the folder (unless it is absolute or there is no folder). */
  public static String resolvePath(ExecutionContext context, String folder, String path) {
    // A null folder or an absolute path leaves the path as given.
    return folder == null || new File(path).isAbsolute() ? path : new File(folder, path).getPath();
  }

  public static String resolveRelativePath(ExecutionContext context, String folder, String path) {
    return resolvePath(context, folder, path);
  }

  /** The path with its bracket expressions ([attr], [item.attr | def('')]) taken from the values ("_input"). */
  public static String resolvePath(String path, ResultRow values) throws DriverException {
    // A new context whose input holds only these values, so the brackets see nothing else.
    ExecutionContext context = new ExecutionContext();
    context.getInputTable().copyFrom(values, true);
    return new ScriptExpression(path, null).evaluate(context);
  }

  /** The absolute file and its folder. */
  public static FileInfo resolveFile(ExecutionContext context, String path) {
    File f = new File(path).getAbsoluteFile();
    return new FileInfo(f.getPath(), f.getParent());
  }

  public static FileInfo mapPath(ExecutionContext context, String path) {
    return resolveFile(context, path);
  }

  public static String readFile(OperationContext context, String path) throws DriverException {
    try {
      return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    } catch (IOException ex) {
      throw new DriverException("CORE", "Could not read the file " + path + ": " + ex, ex);
    }
  }

  /** resource://NAME: a resource on the class path. */
  public static String readResource(String name) throws DriverException {
    // The name is read through the class loader, so it is relative to the class path root, with no
    // leading "/".
    try (InputStream in = LogUtils.class.getClassLoader().getResourceAsStream(name)) {
      if (in == null) {
        throw new DriverException("CORE", "The resource " + name + " was not found.");
      }
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException ex) {
      throw new DriverException("CORE", "Could not read the resource " + name + ": " + ex, ex);
    }
  }

  /** jar://FILE.jar!/ENTRY: an entry of a jar file. */
  public static String readJarResource(String path) throws DriverException {
    // Split at the first "!/": "lib/a.jar!/x/y.rsb" opens "lib/a.jar" and reads the entry
    // "x/y.rsb".
    int sep = path.indexOf("!/");
    if (sep < 0) {
      throw new DriverException("CORE", "A jar path is FILE.jar!/ENTRY, not " + path + ".");
    }
    try (JarFile jar = new JarFile(path.substring(0, sep))) {
      if (jar.getEntry(path.substring(sep + 2)) == null) {
        throw new DriverException("CORE", "The entry " + path + " was not found.");
      }
      return new String(jar.getInputStream(jar.getEntry(path.substring(sep + 2))).readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException ex) {
      throw new DriverException("CORE", "Could not read " + path + ": " + ex, ex);
    }
  }

  /** database://NAME: a script of the driver's own schema (TwitterAdsSchema). */
  public static String readDatabaseScript(ExecutionContext context, String name) throws DriverException {
    String code = TwitterAdsSchema.getDefault().getDefinition(name);
    if (code == null) {
      throw new DriverException("CORE", "The schema has no script " + name + ".");
    }
    return code;
  }

  /** The name a compiled script is kept under in the engine's cache: its file name. */
  public static String toCompiledName(String path) {
    // Only the file name is the key, so scripts with the same name in different folders share one
    // cache entry.
    return new File(path).getName();
  }

  /** The compiled script of that file name in the engine's cache, or null. */
  public static CompiledScript loadCompiled(ExecutionContext context, String path, String folder) {
    return (CompiledScript) new ScriptCache().lookup(toCompiledName(path), ScriptCache.COMPILED);
  }

  /** The script file compiled (its relative paths taken from the folder, else its own), or null when there is no such file. */
  public static CompiledScript loadScript(ExecutionContext context, String path, String folder, String name) throws DriverException {
    // A missing path or a folder gives null rather than an error.
    if (!new File(path).isFile()) {
      return null;
    }
    ScriptSource script = new ScriptSource(null);
    // The source is read as UTF-8.
    script.load(folder != null ? folder : new File(path).getParent(), path, readFile(null, path), name, null);
    return script;
  }

  public static boolean isEmpty(String value) {
    return StringUtils.isEmpty(value);
  }

  /** The text with &amp; &lt; &gt; &quot; &apos; escaped for XML; null gives "". */
  public static String escapeXml(String text) {
    if (text == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // logging
  public static String stackTraceOf(Throwable e) {
    return StringUtils.stackTrace(e);
  }

  /** The script a log entry belongs to: the workflow's name as given. */
  public static String resolveScript(String workflow) {
    // Null gives "", so the entry's script is never null.
    return workflow == null ? "" : workflow;
  }

  public static boolean textEquals(String a, String b) {
    return StringUtils.equalsIgnoreCase(a, b);
  }
}
