package BrivaVex;

/**
 * A node of the statement tree that copies itself with everything below it.
 */
public interface DeepCloneable {
  Object clone();
}
