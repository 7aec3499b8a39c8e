package BrivaVex;

/** A script file: its path (null for a script given as text only), its directory and the line it starts at. */
public class FileInfo {
  public String path, directory;
  public int startLine;

  public FileInfo(String path, String directory) {
    this.path = path;
    this.directory = directory;
  }
}
