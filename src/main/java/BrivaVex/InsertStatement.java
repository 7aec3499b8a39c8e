/*
 * Parses and holds an INSERT statement. The parsing constructor reads the target table through
 * parseInto and then takes one of four forms: DEFAULT VALUES, a SELECT (optionally after a column
 * list), an EXEC, or a VALUES clause with one or more parenthesized rows. For VALUES, parseValues
 * collects each row's expressions into valueLists and also rebinds each column entry to an
 * Identifier carrying the parsed value, so the two structures hold the same expressions. execute
 * visits the statement, then its columns, the table and any select source, in that order. copyFrom
 * clones each non-null nested field through its own clone method.
 */
package BrivaVex;

import java.util.ArrayList;

/**
 * Represents an INSERT statement.
 */
public class InsertStatement extends AbstractDatabaseObject
{

	protected String				keyword		= "INSERT";
	protected AbstractDatabaseObject		selectSource;
	private CloneableList<Row>		columns;
	private boolean					defaultValues		= false;
	private Condition				whereClause;
	/**
	 * Starts as an empty list, so getValueLists can add a row built from the columns when no
	 * VALUES rows were parsed.
	 */
	private CloneableList<Expression[]>	valueLists	= new CloneableList<Expression[]>();
	private SubQuery				query;

	public InsertStatement(DatabaseContext connection)
	{
		super(connection);

	}

	/**
	 * Executes the statement
	 * @param visitor
	 *            the executor
	 * @throws Exception
	 *             on any error
	 */
	@Override
	public void execute(StatementVisitor visitor) throws Exception
	{
		// The statement is visited before its parts, so a visitor sees the INSERT first, then each
		// column, the table and the source.
		visitor.visit(this);
		
		if (columns != null)
		{
			for (Row column : columns)
			{
				column.execute(visitor);
			}
		}

		visitor.visit(table);

		if (selectSource != null)
		{
			selectSource.execute(visitor);
		}
	}
	
	@Override
	public CloneableList<Row> createColumnList()
	{
		// Every parse path except DEFAULT VALUES leaves columns non-null, possibly empty, so an
		// INSERT without a column list returns that empty list here rather than the superclass
		// result.
		if (columns != null)
		{
			return columns;
		}

		return super.createColumnList();
	}

	/**
	 * @param columns
	 *            the columns to set
	 */
	@Override
	public void setColumnList(CloneableList<Row> columns)
	{
		this.columns = columns;
	}

	/**
	 * @param valueLists
	 *            the valueLists to set
	 */
	public void setValueLists(CloneableList<Expression[]> valueLists)
	{
		this.valueLists = valueLists;
	}

	/**
	 * @return the valueLists
	 */
	public CloneableList<Expression[]> getValueLists()
	{
		// When there are no rows, one row is built from the columns' expressions and stored, so
		// later calls return that same row. For example, three columns set through setColumnList
		// give one row of three expressions.
		if (valueLists.size() == 0 && columns != null)
		{
			Expression[] values = new Expression[columns.size()];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = columns.get(i).getExpressions();
			}
			valueLists.add(values);
		}

		return valueLists;
	}

	/**
	 * @return the keyword
	 */
	public String getKeyword()
	{
		return keyword;
	}

	/**
	 * @return the query
	 */
	public SubQuery getQuery()
	{
		return query;
	}

	public InsertStatement(ResultWrapper queryStatement, DatabaseContext connection) throws Exception
	{
		super(connection);

		// Consumes the INSERT keyword; parseInto then requires INTO and the table name.
		queryStatement.getNextRow(); // INSERT
		parseInto(queryStatement);

		// The next two tokens decide which form follows.
		Token[] rows = queryStatement.getRows(2);
		if (rows[0].equalsText("DEFAULT"))
		{
			queryStatement.getNextRow(); // DEFAULT
			queryStatement.setQuery("VALUES");
			defaultValues = true;
		}
		else
		{
			// An open parenthesis starts a column list only when SELECT does not follow it;
			// "(SELECT" is a parenthesized query and is handled below.
			if (rows[0].equals(Token.OPEN_PAREN) && !rows[1].equalsText("SELECT"))
			{
				queryStatement.setCommand(Token.OPEN_PAREN.text);
				columns = ParserUtils.parseRows(queryStatement, this);
				queryStatement.setCommand(Token.CLOSE_PAREN.text);
			}
			else
			{
				// An empty column list turns off the column-count checks in this constructor and
				// in parseValues.
				columns = new CloneableList<Row>();
			}
			rows = queryStatement.getRows(2);
			if (rows[0].equalsText("SELECT") || (rows[0].kind == Token.OPEN_PAREN.kind && rows[1].equalsText("SELECT")))
			{
				selectSource = ParserUtils.parseSelect(queryStatement, connection);
				
				// no error for a select statement that has a union
				if (columns.size() > 0 && selectSource.createColumnList().size() != columns.size())
				{
					if (!((SelectStatement)selectSource).hasUnion()) 
					{
						throw queryStatement.createError(MessageFormatter.format("SQL column count does not match."));
					}
				}
			}
			else if (rows[0].equalsText("EXEC"))
			{
				selectSource = new ExecStatement(queryStatement, connection);
			}
			else
			{
				// Any other token is taken as the start of a VALUES form, which must be followed
				// by the VALUES keyword.
				query = ParserUtils.parseSubQuery(queryStatement, this);
				
				if (!queryStatement.getNextRow().equalsText("VALUES"))
				{
					throw queryStatement.createError(MessageFormatter.format("Expected 'VALUES'. Found: {0}", queryStatement.getMetadata()));
				}
				// Each pass parses one parenthesized row, and a comma after it continues the loop.
				// For example, VALUES (1, 2), (3, 4) adds two arrays of two expressions each.
				while (true)
				{
					ArrayList<Expression> values = new ArrayList<Expression>();
					parseValues(queryStatement, values);
					valueLists.add(values.toArray(new Expression[0]));

					if (queryStatement.getCurrentRow().equalsText(","))
					{
						queryStatement.getNextRow();
						continue;
					}
					break;
				}
				ParserUtils.parseRemaining(this, queryStatement);
			}
		}
		
	}

	@Override
	public Condition getKeyInfo()
	{
		return whereClause;
	}

	@Override
	public void setKeyInfo(Condition filter)
	{
		whereClause = filter;
	}

	/**
	 * Sets the condition, or ANDs it with the existing one
	 */
	@Override
	public void addKeyInfo(Condition newWhereClause)
	{
		if (whereClause == null)
		{
			whereClause = newWhereClause;
		}
		else
		{
			// A later condition is ANDed onto the earlier one, keeping both.
			whereClause = new CompoundCondition(whereClause, LogicalOperator.And,
					newWhereClause);
		}
	}

	@Override
	@SuppressWarnings("unchecked") 
	public Object clone()
	{
		// The clone is built without a connection, and copyFrom then fills in every field from
		// this statement.
		InsertStatement clone = new InsertStatement(null);
		clone.copyFrom(this);
		return clone;
	}

	/**
	 * Clones attributes from a source InsertStatement
	 * into this one
	 */
	@Override
	@SuppressWarnings("unchecked") 
	protected void copyFrom(AbstractDatabaseObject source)
	{
	  super.copyFrom(source);
		InsertStatement isource = (InsertStatement) source;
		keyword = isource.keyword;
		selectSource = isource.selectSource == null ? null : (AbstractDatabaseObject) isource.selectSource.clone();
		columns = isource.columns == null ? null : (CloneableList<Row>)isource.columns.clone();
		valueLists = isource.valueLists == null ? null : (CloneableList<Expression[]>)isource.valueLists.clone();
		defaultValues = isource.defaultValues;
		whereClause = isource.whereClause == null ? null : (Condition) isource.whereClause.clone();
		query = isource.query == null ? null : (SubQuery) isource.query.clone();
	}

  /**
   * Requires INTO, reads the table name, and builds the table node from the alias, the schema and
   * that name; an empty name raises an error.
   */
  public void parseInto(ResultWrapper queryStatement) throws Exception
	{
		queryStatement.setCommand("INTO");
		QueryNode queryNode = ParserUtils.parseTableName(queryStatement, connection);
		if (StringUtils.isEmpty(queryNode.getName()))
		{
			throw queryStatement.createError(MessageFormatter.format("Expected table name but statement ended prematurely."));
		}
		name = queryNode.getName();
		table = QueryNode.builderOf(queryNode.getAlias(), queryNode.getSchema(), name).build();
	}

	private void parseValues(ResultWrapper queryStatement, ArrayList<Expression> values) throws Exception
	{
		Expression parse;
		if (!queryStatement.getNextRow().equalsText("("))
		{
			throw queryStatement.createError(MessageFormatter.format("Expected '('. Found: {0}", queryStatement.getMetadata()));
		}
		int i = 0;
		while (true)
		{
			// This is checked before each value is parsed, so a row with more values than columns
			// fails as soon as the extra value starts.
			if (columns.size() > 0 && i >= columns.size())
			{
				throw queryStatement.createError(MessageFormatter.format("VALUES clause does not match with columns list."));
			}
			parse = ParserUtils.parseExpression(queryStatement, this);
			if (parse == null)
			{
				throw queryStatement.createError(MessageFormatter.format("Expected value but statement ended prematurely."));
			}
			
			// A bare identifier in VALUES is stored as a string value. For example, VALUES (abc)
			// yields the string abc.
			if (parse instanceof Identifier)
			{
				Identifier id = (Identifier)parse;
				parse = new ValueExpression(SystemType.STRING, id.getName());
			}
			
			values.add(parse);
			if (columns.size() > 0)
			{
				// The column entry is replaced by an Identifier bound to this value, so after a
				// multi-row VALUES the columns hold the last row's values.
				Identifier column = (Identifier)columns.get(i);
				Identifier newColumn = new Identifier(column.getName(), parse);
				columns.set(i, newColumn);
			}
			i++;
			if (queryStatement.getCurrentRow().equalsText(","))
			{
				queryStatement.getNextRow();
				continue;
			}
			break;
		}
		// The row must close with a parenthesis.
		queryStatement.setCommand(Token.CLOSE_PAREN.text);
		if (columns.size() > 0)
		{
			// Too few values also fails. For example, three columns with (1, 2) stop at i = 2,
			// which is below 3.
			if (i < columns.size())
			{
				throw queryStatement.createError(MessageFormatter.format("VALUES clause does not match with columns list."));
			}
		}
	}
	
	public SelectStatement getSelectStatement()
	{
	  return (SelectStatement)this.selectSource;
	}
	

  public void setSelectStatement(SelectStatement ss)
  {
    this.selectSource = ss;
  }

	public boolean isDefaultValues()
	{
		return defaultValues;
	}
}
