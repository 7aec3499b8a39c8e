package BrivaVex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Opens the files a script reads. */
public class StreamOpener {
  public StreamOpener(ExecutionContext context) {
  }

  /** Opens the file; only reading (mode "r") is done here. */
  public InputStream open(String path, String mode, boolean append) throws IOException {
    if (!mode.equals("r")) {
      throw new IOException("Files are only opened for reading here, not in mode " + mode + ".");
    }
    return new FileInputStream(path);
  }
}
