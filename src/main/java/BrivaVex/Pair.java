package BrivaVex;

/**
 * A key and a value, with a kind.
 */
public class Pair {
  protected Object key;
  protected Object value;
  protected int kind;

  public Pair(Object key, Object value) {
    this.key = key;
    this.value = value;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }
}
