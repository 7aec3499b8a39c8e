/*
 * A leaf expression holding an optional name, a quoted flag, an alias and a TableRef that may be
 * unset; it counts as resolved only once that TableRef is present. The null, empty and default
 * instances are shared singletons that are never duplicated. Other copies get their TableRef
 * through copyFrom, which stores value.clone() rather than the source's reference.
 */
package BrivaVex;

/**
 *
 * Basic values in expressions such as column, function and literals.
 *
 */
public final class ValueExpression extends Expression {

	private TableRef value;

	private final String name;

	private final boolean quoted;

	private final String alias;

	private static final ValueExpression NULL_VALUE = new ValueExpression(TableRef.nullValue());

	private static final ValueExpression EMPTY_VALUE = new ValueExpression(TableRef.emptyValue());

	private static final ValueExpression DEFAULT_VALUE = new ValueExpression(TableRef.defaultValue());

	/**
	 * Shortcut constructor to create and evaluate the value.
	 *
	 * @param type
	 *            value type
	 * @param string
	 *            holding imported value
	 */
	public ValueExpression(SystemType type, String string) {
		this(null, new TableRef(type, string));
	}

	public ValueExpression(String name) {
		this(name, null);
	}

	public ValueExpression(TableRef val) {
		this(null, val);
	}

	public ValueExpression(String name, TableRef val) {
		this(name, false, val);
	}

	public ValueExpression(String name, boolean quoted, TableRef val) {
		this(name, quoted, val, null);
	}

	public ValueExpression(String name, boolean quoted, TableRef val, String alias) {
		this.value = val;
		this.name = name;
		this.quoted = quoted;
		this.alias = alias;
	}

	public boolean isQuoted() {
		return this.quoted;
	}

	@Override
	public TableRef getTarget() {
		// An unset value reads as TableRef.nullValue(), although isResolved still reports false.
		if (null == this.value) {
			return TableRef.nullValue();
		}
		return this.value;
	}

	@Override
	public boolean isResolved() {
		return this.value != null;
	}

	public boolean hasName() {
		return this.name != null && !this.name.equals("");
	}

	public String getName() {
		return this.name;
	}

	public Object getRawValue() {
		if (null != value) {
			// Null comes back both when no value is set and when the value is a null.
			if (value.isNull()) {
				return null;
			}
			return value.getValue();
		}
		return null;
	}

	public String getStringValue() {
		if (null != value) {
			return value.asString(null);
		}
		return null;
	}

	public int getType() {
		if (null != value) {
			return value.getTypeCode();
		}
		// -99 marks an unresolved value.
		return -99;
	}

	public String toFormattedName(ColumnRef column) {
		String specifier = "";
		// The first character of the name is dropped and the rest is given to the column's
		// parameter format, or to "?" when the column has none. For example, the name "@id"
		// supplies "id", and a null or empty name supplies an empty string.
		String format = StringUtils.defaultIfEmpty(column.getParameterFormat(), "?");
		if ((this.name != null) && (this.name.length() > 0)) {
			specifier = this.name.substring(1);
		}

		return StringUtils.format(format, new String[]{specifier});
	}

	public void setValue(TableRef val) {
		this.value = val;
	}

	@Override
	public Object clone() {
		if (this == ValueExpression.NULL_VALUE || this == ValueExpression.EMPTY_VALUE || this == ValueExpression.DEFAULT_VALUE) {
			// The shared instances are returned as they are.
			return this;
		}
		ValueExpression c = new ValueExpression(this.name, this.quoted, null, this.alias);
		c.copyFrom(this);
		return c;
	}

	public ValueExpression withName(String name) {
		// As in clone, the shared singletons come back unchanged, so the new name is dropped for
		// them.
		if (this == ValueExpression.NULL_VALUE || this == ValueExpression.EMPTY_VALUE || this == ValueExpression.DEFAULT_VALUE) {
			return this;
		}

		// Keeps the quoted flag and alias, and takes a cloned value through copyFrom; only the
		// name is replaced.
		ValueExpression c = new ValueExpression(name, this.quoted, null, this.alias);
		c.copyFrom(this);
		return c;
	}

	@Override
	protected void copyFrom(Expression anotherExpression) {
		ValueExpression ve = (ValueExpression) anotherExpression;
		this.value = null == ve.value ? null : (TableRef) ve.value.clone();
	}

	public static ValueExpression getNullValue() {
		return ValueExpression.NULL_VALUE;
	}

	public static ValueExpression getEmptyValue() {
		return ValueExpression.EMPTY_VALUE;
	}

	public static ValueExpression getDefaultValue() {
		return ValueExpression.DEFAULT_VALUE;
	}

	public String getAlias() {
		return this.alias;
	}

}
