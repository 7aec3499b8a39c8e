package BrivaVex;

/**
 * The names of the system values an operation can copy into its rows (the pseudo columns of sys_extensionColumns).
 */
public class SystemPropertyNames {
  public static final String[] NAMES = new String[] { "NextPageToken" };
}
