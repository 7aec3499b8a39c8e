package BrivaVex;

/**
 * Describes a node of the statement tree (first half of an AccountPair); nothing describes nodes yet.
 */
public interface NodeDescriptor {
}
