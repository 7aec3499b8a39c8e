package BrivaVex;

public final class AccountPair {
	private final NodeDescriptor first;
	private final AbstractNode second;

	public AccountPair(NodeDescriptor first, AbstractNode second) {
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
