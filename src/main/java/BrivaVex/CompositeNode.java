/*
 * Represents two select statements joined by a set operator, with the first kept as primary and an
 * optional second as secondary. Parameters of both are appended to the inherited parameter list:
 * the primary's in the constructor and the secondary's when it is set, so their order follows
 * statement order. Table, column and record queries are answered by the primary alone, while
 * execute visits primary and then secondary. clone deep-copies both statements and the filter
 * list.
 */
package BrivaVex;

import java.util.Iterator;

public class CompositeNode extends SelectStatement {
	private CloneableList<Filter> filters = new CloneableList<>();
	private SetOperator operator;
	private SelectStatement primary;
	private SelectStatement secondary;

	public void setOperator(SetOperator operator) {
		this.operator = operator;
	}

	public SetOperator getOperator() {
		return operator;
	}

	public void setSecondary(SelectStatement secondary) {
		this.secondary = secondary;
		// The secondary's parameters are appended after those already collected, never replacing
		// them.
		if(this.secondary != null && this.secondary.getParameters() != null) {
			Iterator i = this.secondary.getParameters().iterator();
			while(i.hasNext()) {
				ValueExpression next = (ValueExpression) i.next();
				parameters.add(next);
			}
		}
	}

	public SelectStatement getPrimary() {
		return primary;
	}
	
	public SelectStatement getSecondary() {
		return secondary;
	}

	public CompositeNode(SelectStatement primary, DatabaseContext root) {
		super(root);
		this.primary = primary;
		if(this.primary != null && this.primary.getParameters() != null) {
			Iterator i = this.primary.getParameters().iterator();
			while(i.hasNext()) {
				ValueExpression next = (ValueExpression) i.next();
				parameters.add(next);
			}
		}
	}

	@Override
	public void execute(StatementVisitor visitor) throws Exception {
		// Primary is visited before secondary; a null one is skipped.
		if(primary != null)
			primary.execute(visitor);
		if(secondary != null)
			secondary.execute(visitor);
	}
	
	@Override
	public QueryNode findTable(String nameOrAlias) {
		return primary.findTable(nameOrAlias);
	}

	@Override
	public CloneableList<Row> createColumnList() {
		return getPrimary().createColumnList();
	}
	
	@Override
	public CloneableList<ValueExpression> getRecords() {
		return getPrimary().getRecords();
	}
	
	@Override
	public QueryNode getTable() {
		return primary.getTable();
	}

	@Override
	public void setColumnList(CloneableList<Row> columns) {
		getPrimary().setColumnList(columns);
	}
	
	@Override
	public void setFilters(CloneableList<Filter> filters) {
		this.filters = filters;
	}

	@Override
	public CloneableList<Filter> getFilters() {
		//a null filter list yields an empty one
		if (filters==null){
			return new CloneableList<>();
		}
		return filters;
	}

	@Override
	public Object clone() {
		// With a null primary the constructor adds no parameters, so the copy's state comes only
		// from copyFrom.
		CompositeNode res = new CompositeNode(null, null);
		res.copyFrom(this);
		return res;
	}

	@Override
	protected void copyFrom(AbstractDatabaseObject aobj) {
		super.copyFrom(aobj);
		CompositeNode cNode = (CompositeNode)aobj;
		// Filters and both statements are cloned rather than shared, so changes to the copy leave
		// this node untouched; the operator is copied by reference.
		filters = (cNode.filters == null)? null: (CloneableList)cNode.filters.clone();

		operator = cNode.operator;
		
		primary = (cNode.primary == null)? null: (SelectStatement)cNode.primary.clone();
		
		secondary = (cNode.secondary == null)? null: (SelectStatement)cNode.secondary.clone();
	}

}
