package BrivaVex;

/**
 * A running execution of an operation.
 */
public class Execution {
	private final Operation operation;

	public Execution(Operation operation) {
		this.operation = operation;
	}

	public Operation getOperation() {
		return operation;
	}
}
