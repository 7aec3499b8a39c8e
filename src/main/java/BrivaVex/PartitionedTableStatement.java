/*
 * Parses and holds a TRUNCATE [TABLE] name statement with an optional WITH (PARTITIONS (...))
 * clause listing partition numbers or number ranges. The parsing constructor reads tokens in a
 * fixed order: the keyword, an optional TABLE, the qualified table name, the partitions and then
 * the statement end. Execution passes only the table to the visitor.
 */
package BrivaVex;

public class PartitionedTableStatement extends AbstractDatabaseObject {
	/**
	 * Null when there is no WITH clause; otherwise one entry per item, so PARTITIONS (1, 3 TO 5)
	 * yields (1) and (3, 5).
	 */
	private CloneableList<NamedValue> partitions = null;

	public PartitionedTableStatement(DatabaseContext connection) {
		super(connection);
	}

	@Override
	public void execute(StatementVisitor visitor) throws Exception {
		visitor.visit(table);
	}

	public PartitionedTableStatement(ResultWrapper wrapper, DatabaseContext connection) throws Exception {
		super(connection);

		wrapper.setQuery("TRUNCATE");

		// TABLE is optional, so TRUNCATE t and TRUNCATE TABLE t parse alike.
		if (wrapper.getCurrentRow().equalsText("TABLE"))
			wrapper.getNextRow();

		this.parseTableName(wrapper);
		this.parsePartitions(wrapper);
		ParserUtils.finishStatement(this, wrapper);
	}

	public CloneableList<NamedValue> getPartitions() {
		return partitions;
	}

	@Override
	public Object clone() {
		// copyFrom fills in the state; the partition list is cloned rather than shared with the
		// source.
		PartitionedTableStatement statement = new PartitionedTableStatement(null);
		statement.copyFrom(this);
		return statement;
	}

	@Override
	protected void copyFrom(AbstractDatabaseObject source) {
		super.copyFrom(source);
		PartitionedTableStatement stmt = (PartitionedTableStatement) source;
		partitions = stmt.partitions == null ? null : (CloneableList) stmt.partitions.clone();
	}

	private void parseTableName(ResultWrapper wrapper) throws Exception {
		if (wrapper.getCurrentRow().isEmpty()) {
			throw wrapper.createError(MessageFormatter.format("Expected table name but statement ended prematurely."));
		}

		QueryNode tableNode = ParserUtils.parseQualifiedName(wrapper, getConnection());
		name = tableNode.getName();
		// Rebuilds the table node from the parsed alias, schema and name.
		table = QueryNode.builderOf(tableNode.getAlias(), tableNode.getSchema(), name).build();
	}

	// Parses an optional "WITH (PARTITIONS (n [TO m], ...))" clause
	private void parsePartitions(ResultWrapper wrapper) throws Exception {
		if (!wrapper.getCurrentRow().equalsText("WITH")) {
			return;
		}

		wrapper.getNextRow();
		wrapper.setCommand("(");

		wrapper.setQuery("PARTITIONS");
		wrapper.setCommand("(");

		partitions = new CloneableList<NamedValue>();
		// Ends at the first item not followed by a comma; a trailing comma as in (1, ) makes
		// parsePartitionValue fail on the closing parenthesis.
		while (true) {
			String start = parsePartitionValue(wrapper);

			if (wrapper.getCurrentRow().equalsText("TO")) {
				wrapper.getNextRow();
				String end = parsePartitionValue(wrapper);

				partitions.add(new NamedValue(start, end));
			} else {
				partitions.add(new NamedValue(start));
			}

			if (wrapper.getCurrentRow().equalsText(",")) {
				wrapper.getNextRow();
			} else {
				break;
			}
		}

		wrapper.setCommand(")");
		wrapper.setCommand(")");
	}

	private String parsePartitionValue(ResultWrapper wrapper) throws Exception {
		Token token = wrapper.getCurrentRow();

		if (token.isEmpty()) {
			throw wrapper.createError(MessageFormatter.format("Expected value but statement ended prematurely."));
		}

		// Only number tokens are accepted, and their text is returned as written, so 007 stays
		// 007.
		if (token.kind != TokenType.Number) {
			throw wrapper.createError(MessageFormatter.format("Unexpected token encountered: [{0}].", token.text));
		}

		wrapper.getNextRow();
		return token.text;
	}
}
