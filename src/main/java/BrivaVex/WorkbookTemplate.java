/*
 * Loads a template's bytes into memory once, either from a given stream with loadFrom or from the
 * resolved file with loadDefault. Each execute then writes those same bytes unchanged. One of the
 * load methods must run before execute.
 */
package BrivaVex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** template://PATH (and .xlsx/.xltx workbooks): running it copies the template to the engine's output stream. */
public class WorkbookTemplate implements CompiledScript {
  private String path, basePath;
  private byte[] data;

  public WorkbookTemplate(String path, String basePath) {
    this.path = path;
    this.basePath = basePath;
  }

  public void loadFrom(InputStream in) throws DriverException {
    // try-with-resources closes the given stream even when reading fails, so the caller must not
    // reuse that stream.
    try (InputStream s = in) {
      data = s.readAllBytes();
    } catch (IOException ex) {
      throw new DriverException("rsb:call", "Could not read the template " + path + ": " + ex.getMessage(), ex);
    }
  }

  /** Reads the template file, a relative path taken from the base path. */
  public void loadDefault() throws DriverException {
    try {
      // loadFrom closes this FileInputStream. A failure to open it, such as a missing file, is
      // rethrown as DriverException.
      loadFrom(new FileInputStream(LogUtils.resolvePath(null, basePath, path)));
    } catch (IOException ex) {
      throw new DriverException("rsb:call", "Could not read the template " + path + ": " + ex.getMessage(), ex);
    }
  }

  public void execute(ExecutionContext context) throws DriverException {
    try {
      // With no output stream, nothing is written and no error is raised.
      if (context.output != null) {
        context.output.write(data);
      }
    } catch (IOException ex) {
      throw new DriverException("rsb:call", "Could not write the template " + path + ": " + ex.getMessage(), ex);
    }
  }

  public CompiledResult getCompiledResult() {
    return new CompiledResult(null);
  }
}
