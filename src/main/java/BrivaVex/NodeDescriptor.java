package BrivaVex;

/**
 * Describes a node of the statement tree (first half of a NodePair); nothing describes nodes yet.
 */
public interface NodeDescriptor {
}
