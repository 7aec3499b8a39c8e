/*
 * Pair that sets its kind to 1 on every construction.
 */
package BrivaVex;

public class TypedPair extends Pair {

  public TypedPair(Object key, Object value) {
    super(key, value);
    setKind(1);
  }

}
