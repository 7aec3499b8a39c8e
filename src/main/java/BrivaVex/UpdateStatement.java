/*
 * Parses an UPDATE statement from a token stream into a target table, a list of column
 * assignments, an optional TOP, FROM tables and a WHERE condition. It also accepts a parenthesized
 * column list that may be assigned from a SELECT. Visitors walk the parts in a fixed order. The
 * WHERE condition can be replaced or extended, and clone builds a copy whose sub-parts are cloned.
 */
package BrivaVex;

public class UpdateStatement extends AbstractDatabaseObject {

    private SelectStatement fromSelect;
    private CloneableList<Row> columns;
    private Condition whereClause;
    /**
     * Starts as an empty list so that statements without a FROM clause still have a list to visit
     * and to clone.
     */
    private CloneableList<QueryNode> fromTables = new CloneableList<>();
    private SubQuery top;

    public UpdateStatement(DatabaseContext connection) {
        super(connection);
    }

    public SubQuery getTop() {
        return this.top;
    }

    public UpdateStatement(ResultWrapper text, DatabaseContext connection) throws Exception {
        super(connection);
        // Advances past the current token before reading the table name.
        text.getNextRow();
        parseTableName(text);
        final Token current = text.getCurrentRow();
        // Three shapes are accepted: SET followed by '(', SET followed by assignments, or '('
        // directly after the table name; anything else is a syntax error.
        if (current.equalsText("SET")) {
            // UPDATE <tableName> SET ...
            text.getNextRow();
            final Token afterSet = text.getCurrentRow();
            if (afterSet.equalsText(Token.OPEN_PAREN.text)) {
                // In the parenthesized form no TOP, FROM or WHERE is parsed, so these keep their
                // defaults.
                parseSetClause(text, connection);
            } else {
                parseAssignments(text);
                // TOP is read only after all assignments.
                this.top = ParserUtils.parseTop(text, this);

                // Add From
                if (text.getCurrentRow().equalsText("FROM")) {
                    text.getNextRow();
                    // The throwaway SelectStatement only collects the FROM tables; none of its
                    // other parts are kept.
                    final SelectStatement select = new SelectStatement(null);
                    ParserUtils.parseFromClause(connection, select, text);
                    this.fromTables = select.getTables();
                }
                this.whereClause = ParserUtils.parseWhere(text, this);
                ParserUtils.parseTrailingClauses(this, text);
            }
        } else if (current.equalsText(Token.OPEN_PAREN.text)) {
            // UPDATE <tableName>(field)
            parseSetClause(text, connection);
        } else {
            // The error quotes the token found where SET or '(' was expected.
            throw text.createError(MessageFormatter.format("Incorrect syntax near '{0}'.", new Object[] {current.text}));
        }
    }

    private void parseSetClause(ResultWrapper text, DatabaseContext connection) throws Exception {
        // Skips the opening parenthesis before reading the column list.
        text.getNextRow();
        this.columns = ParserUtils.parseColumnList(text, this);
        text.setCommand(Token.CLOSE_PAREN.text);

        final Token current = text.getCurrentRow();
        // The '=' is optional, so (a, b) SELECT ... is accepted as well as (a, b) = SELECT ....
        if (current.equalsText("=")) {
            text.getNextRow();
        }
        if (ParserUtils.startsSelect(text)) {
            this.fromSelect = ParserUtils.parseSelect(text, connection);
            // Columns pair up by position, so (a, b) = SELECT x FROM t fails with two columns
            // against one.
            if (this.fromSelect.getColumns().size() != this.columns.size()) {
                throw text.createError(MessageFormatter.format("SQL column count does not match."));
            }
            for (int i = 0; i < this.columns.size(); ++i) {
                // A '*' on either side is rejected because it could not be paired with a single
                // column.
                if (this.columns.get(i).getName().equals("*")
                        || this.fromSelect.getColumns().get(i).getName().equals("*")) {
                    throw MessageFormatter.createException("Column name '*' cannot be used for UPDATE-SELECT query.");
                }
            }
        }
    }

    @Override
    public void execute(StatementVisitor visitor) throws Exception {
        // Order is the statement, the table, each assigned column, the WHERE condition (even when
        // null), each FROM table, then the subselect through its own accept.
        visitor.visit(this);
        visitor.visit(this.table);
        for (final Row column : this.columns) {
            visitor.visit(column);
        }
        visitor.visit(this.whereClause);
        if (this.fromTables != null) {
            for (final QueryNode fromTable : this.fromTables) {
                visitor.visit(fromTable);
            }
        }
        if (this.fromSelect != null) {
            this.fromSelect.accept(visitor);
        }
    }

    @Override
    public CloneableList<Row> createColumnList() {
        // Falls back to the base class list when nothing was parsed or set.
        if (this.columns != null) {
            return this.columns;
        }
        return super.createColumnList();
    }

    @Override
    public void setColumnList(final CloneableList<Row> value) {
        this.columns = value;
    }

    @Override
    public Condition getKeyInfo() {
        return this.whereClause;
    }

    @Override
    public void setKeyInfo(final Condition value) {
        this.whereClause = value;
    }

    @Override
    public void addKeyInfo(final Condition condition) {
        // A second condition is ANDed onto the existing one, so W followed by C becomes (W AND C).
        if (this.whereClause == null) {
            this.whereClause = condition;
        } else {
            this.whereClause = new CompoundCondition(this.whereClause, LogicalOperator.And, condition);
        }
    }

    public SelectStatement getFromSelect() {
        return this.fromSelect;
    }

    public CloneableList<QueryNode> getFromTables() {
        return this.fromTables;
    }

    public void setFromTables(final CloneableList<QueryNode> value) {
        this.fromTables = value;
    }

    @Override
    public Object clone() {
        // The copy is created without a connection, then copyFrom fills in the base state and
        // clones each sub-part that is present.
        final UpdateStatement statement = new UpdateStatement(null);
        statement.copyFrom(this);
        return statement;
    }

    @Override
    protected void copyFrom(final AbstractDatabaseObject that) {
        super.copyFrom(that);
        final UpdateStatement statement = (UpdateStatement) that;
        this.fromSelect = ((statement.fromSelect == null) ? null : ((SelectStatement) statement.fromSelect.clone()));
        this.columns = ((statement.columns == null) ? null : ((CloneableList) statement.columns.clone()));
        this.whereClause = ((statement.whereClause == null) ? null : ((Condition) statement.whereClause.clone()));
        // fromTables is cloned without a null check and relies on the field staying non-null.
        this.fromTables = (CloneableList) statement.fromTables.clone();
        this.top = ((statement.top == null) ? null : ((SubQuery) statement.top.clone()));
    }

    private void parseTableName(ResultWrapper text) throws Exception {
        QueryNode identifier = ParserUtils.parseTableIdentifier(text, connection);
        // An empty name means the statement ended where a table name was expected.
        if (StringUtils.isNullOrEmpty(identifier.getName())) {
            throw text.createError(MessageFormatter.format("Expected table name but statement ended prematurely."));
        }
        this.name = identifier.getName();
        // The table node is rebuilt from the parsed alias, schema and name.
        this.table = QueryNode.builderOf(identifier.getAlias(), identifier.getSchema(), this.name).build();
    }

    private void parseAssignments(ResultWrapper text) throws Exception {
        this.columns = new CloneableList<>();
        while (true) {
            // The token is captured before parsing so that an error can quote where the bad
            // expression began.
            final Token current = text.getCurrentRow();
            final AbstractNode expression = ParserUtils.parseExpression(text, this);
            // Each item must be a comparison whose left side is an identifier; a = 1, b = c + 1
            // yields two assignments.
            if (!(expression instanceof BinaryExpression)
                    || !(((BinaryExpression) expression).getLeft() instanceof Identifier)) {
                throw text.createError(
                        MessageFormatter.format("Expected column=value expression but found '{0}'.", new Object[] {current.text}));
            }
            // Only '=' is accepted; an item like a > 1 is rejected and the error names the
            // operator it found.
            if (((BinaryExpression) expression).getOperator() != ComparisonOperator.EQUAL) {
                throw text.createError(MessageFormatter.format("Expected '=' but found '{0}'.",
                        new Object[] {((BinaryExpression) expression).getOperatorText()}));
            }
            Identifier in = (Identifier) ((BinaryExpression) expression).getLeft();
            in = new Identifier(in.getTableName(), in.getName(), ((BinaryExpression) expression).getRight());
            this.columns.add(in);
            // A comma continues the list; any other token ends it and is left for TOP, FROM or
            // WHERE parsing.
            if (!text.getCurrentRow().equalsText(",")) {
                break;
            }
            text.getNextRow();
        }
    }
}
