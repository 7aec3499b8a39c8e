package BrivaVex;

/**
 * The version of a cache database's server.
 */
public class DatabricksVersion {
  public final int major;
  public final int minor;

  public DatabricksVersion(int major, int minor) {
    this.major = major;
    this.minor = minor;
  }
}
