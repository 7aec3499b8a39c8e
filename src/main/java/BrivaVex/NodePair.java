/*
 * Immutable pair of a NodeDescriptor and an AbstractNode, both fixed at construction.
 */
package BrivaVex;

public final class NodePair {
	private final NodeDescriptor first;
	private final AbstractNode second;

	public NodePair(NodeDescriptor first, AbstractNode second) {
		this.first = first;
		this.second = second;
	}

	public NodeDescriptor getFirst() {
		return first;
	}

	public AbstractNode getSecond() {
		return second;
	}
}
