package BrivaVex;

/**
 * A column written by a statement; read-only columns are left out of what is sent.
 */
public class ColumnProperties extends ColumnDescriptor {
  public ColumnProperties(String name, ResultRow attributes) {
    super(name, attributes);
  }

  public boolean isExcluded() {
    return isReadOnly();
  }
}
