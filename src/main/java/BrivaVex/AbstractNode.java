/*
 * Abstract deep-cloneable node that reports whether it is resolved and which table it targets.
 */
package BrivaVex;

public abstract class AbstractNode implements DeepCloneable {
  public abstract boolean isResolved();

  public abstract TableRef getTarget();

  @Override
  public abstract Object clone();

  protected abstract void copyFrom(AbstractNode another);
}
