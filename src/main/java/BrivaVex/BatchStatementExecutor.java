package BrivaVex;

/**
 * Executes a statement by running it once for each row of the result set from another statement.
 */
public class BatchStatementExecutor implements StatementExecutor {

    /** The connection that this executor will use to execute a statement. */
    DatabaseSession session;

    /** Creates a new instance of BatchStatementExecutor.
     * @param session the session to use to perform the executions
     */
    public BatchStatementExecutor(DatabaseSession session) {
        this.session = session;
    }

    @Override
    public ColumnAlteration execute(QueryResult queryResult, QueryNode insertNode,
                                ColumnOptions options)
            throws Exception {
        ColumnAlteration alteration = new ColumnAlteration();
        
        // Only when option 1 is both specified and enabled is the target table dropped and
        // recreated from the result's columns, and this happens before the insert is prepared.
        if (options.isSpecified(1) && options.isEnabled(1)) {
            TableHelper.dropTable(session, insertNode);
            TableHelper.createTable(session, insertNode, queryResult.getColumns(), null, null, options);
        }

        // prepare the insert sql
        String insertSql = buildInsertSql(insertNode, queryResult.getColumns());
        QueryRequest queryRequest = new QueryRequest(SqlQuery.parse(insertSql), 1);
        JdbcStatement statement = session.prepare(queryRequest);
        session.open(statement);
        
        // execute the statement once for each row of data to be inserted
        int sequence = 0;
        // One parameter list serves every row and is cleared after each execution, so a row never
        // carries values from an earlier one.
        ParameterList params = new ParameterList();
        
        while(queryResult.next()) {
            for (int i = 0; i < queryResult.getColumns().length; i++) {
                // Column i binds to "@p" + (i + 1), the same names buildInsertSql writes; the
                // third column goes to @p3.
                params.add(new NamedParameter("@p" + (i + 1), queryResult.getValue(i)));
            }

            // A failing row does not stop the batch; only the most recent exception is kept in
            // alteration.error.
            try {
                session.execute(statement, params, 0);
            } catch(Exception e) {
                alteration.error = e;
            }
            
            sequence++;
            params.clear();
        }
        statement.dispose();
        // Counts every row read, including rows whose insert failed.
        alteration.rowCount = sequence;
        
        return alteration;
    }

    /**
     * The placeholder names built here must match those bound in execute.
     */
    private String buildInsertSql(QueryNode insertNode, ColumnDescriptor[] columns) throws Exception {
        // generate a query with named parameter values
        CloneableList projections = new CloneableList();
        // bind each column to a named placeholder
        for (int i = 0; i < columns.length; i++) {
            Identifier identifier = new Identifier(columns[i].getName(), new ValueExpression("@p" + (i + 1)));
            projections.add(identifier);
        }
        InsertStatement insertStatement = new InsertStatement(null);
        insertStatement.setTable(insertNode);
        insertStatement.setColumnList(projections);
        
        return SqlTranslator.getInstance().toSql(insertStatement);
    }

}
