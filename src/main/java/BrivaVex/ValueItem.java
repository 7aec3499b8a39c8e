package BrivaVex;

/**
 * A named value of a statement (such as a partition) that copies itself.
 */
public interface ValueItem extends DeepCloneable {
}
