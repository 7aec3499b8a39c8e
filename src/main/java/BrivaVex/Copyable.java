package BrivaVex;

/**
 * A statement that copies itself deeply (the statement's name for DeepCloneable).
 */
public interface Copyable extends DeepCloneable {
}
