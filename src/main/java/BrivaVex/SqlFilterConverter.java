/*
 * Walks a WHERE expression tree and splits it in two. Conditions that can be sent remotely become
 * entries in a caller-supplied Hashtable keyed "name[operator]", and the rest go into the filters
 * list to be applied locally. enhancedSql decides whether an unsupported construct, such as OR or
 * a function, is kept as a local filter or raises an error. The filters list and idFiltered build
 * up across calls on the same instance; no method here resets them.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Converts a filter expression tree into request parameters and the filters that are left to apply locally.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SqlFilterConverter {

  // Conditions left for local evaluation, stored as WHERE clause filters.
  private ArrayList<ClauseFilter> filters = new ArrayList<ClauseFilter>();
  // True by default. This lets OR, other logical operators, functions and non-filterable columns
  // fall back to local filters instead of throwing.
  private boolean enhancedSql = true;
  private boolean idFiltered = false;

  public ArrayList<ClauseFilter> getFilters() {
    return filters;
  }
  /** Whether the request names the entities by id (it then reads no pages and no deleted ones). */
  public boolean isIdFiltered() {
    return idFiltered;
  }
  public void setEnhancedSql(boolean enhancedSql) {
    this.enhancedSql = enhancedSql;
  }

  public boolean convertFilter(Expression expressionTree, java.util.Hashtable parameters, SchemaInfo schema) throws DriverException {
    boolean filterSet = convertCondition(expressionTree, parameters, schema);

    // When conversion was incomplete, the whole comparison or group is also recorded; a group
    // wrapping a column records the column's inner expression instead.
    if (!filterSet) {
      if (expressionTree instanceof ComparisonCondition) {
        filters.add(new ClauseFilter(expressionTree, ClauseType.Where));

      } else if (expressionTree instanceof GroupedExpression) {
        GroupedExpression group = (GroupedExpression)expressionTree;

        if (group.getInner() instanceof WrappedColumn) {
          WrappedColumn column = (WrappedColumn)group.getInner();
          filters.add(new ClauseFilter(column.getExpression(), ClauseType.Where));

        } else {
          filters.add(new ClauseFilter(expressionTree, ClauseType.Where));
        }

      }
    }
    return filterSet;
  }

  public boolean convertCondition(Expression expressionTree, java.util.Hashtable parameters, SchemaInfo schema) throws DriverException {
    if (expressionTree == null) {
      return false;
    }

    if (expressionTree instanceof CompoundCondition) {
      CompoundCondition compoundCondition = (CompoundCondition)expressionTree;
      boolean leftFiltered = false;
      boolean rightFiltered = false;

      // Only the operands next to the operator are checked: the rightmost comparison of the left
      // side and the leftmost of the right side. For example, in (a>1 AND b<2) AND b>3 the pair
      // checked is b<2 and b>3.
      Expression leftExpression = compoundCondition.getLeft();
      while (leftExpression instanceof CompoundCondition) {
        CompoundCondition tempExpression = (CompoundCondition)leftExpression;
        leftExpression = tempExpression.getRight();
      }

      // A parenthesised operand beside the operator ends conversion of the whole compound with
      // false, and no local filter is added here.
      if (leftExpression instanceof GroupedExpression) {
        return false;
      }

      String leftColumn = "";
      // The column may stand on either side of the comparison, so 5 < price still yields "price".
      if (((ComparisonCondition)leftExpression).getLeft() instanceof SelectItem) {
        leftColumn = ((ComparisonCondition)leftExpression).getLeftColumnName();
      } else if (((ComparisonCondition)leftExpression).getRight() instanceof SelectItem) {
        leftColumn = ((ComparisonCondition)leftExpression).getRightColumnName();
      }

      Expression rightExpression = compoundCondition.getRight();
      while (rightExpression instanceof CompoundCondition) {
        CompoundCondition tempExpression = (CompoundCondition)rightExpression;
        rightExpression = tempExpression.getLeft();
      }

      if (rightExpression instanceof GroupedExpression) {
        return false;
      }

      String rightColumn = "";
      if (((ComparisonCondition)rightExpression).getLeft() instanceof SelectItem) {
        rightColumn = ((ComparisonCondition)rightExpression).getLeftColumnName();
      } else if (((ComparisonCondition)rightExpression).getRight() instanceof SelectItem) {
        rightColumn = ((ComparisonCondition)rightExpression).getRightColumnName();
      }

      switch (compoundCondition.getOperator()) {
        case Or:
          if (enhancedSql) {
            return false;
          } else {
            throw ErrorFactory.create(ErrorCategory.SQL, 393220, "The OR operator is not supported unless the SupportEnhancedSql option is enabled.", new Object[0]);
          }
        case And:
          // Two conditions on the same column pass only when their operators differ and neither is
          // "=". For example, a>1 AND a<5 is accepted, while a>1 AND a>5 or a=1 AND a<3 throw.
          // Column names are compared case-insensitively.
          if (rightColumn.length() > 0) {
            if (leftColumn.toLowerCase().equals(rightColumn.toLowerCase())) {

              String leftOperator = ((ComparisonCondition)leftExpression).getOperatorText();
              String rightOperator = ((ComparisonCondition)rightExpression).getOperatorText();

              if ((leftOperator.equals(rightOperator)) || (leftOperator.equals("=")) || (rightOperator.equals("="))) {
                throw ErrorFactory.create(ErrorCategory.SQL, 393220, "Invalid use of AND operator.  An AND cannot be performed on the same column using the specified operators: " + leftColumn + " AND " + rightColumn, new Object[0]);
              }
            }
          }

          // Both sides are converted before the results are combined, so parameters and local
          // filters from the right side are collected even when the left side fails. The compound
          // counts as converted only when both sides are.
          leftFiltered = convertCondition(compoundCondition.getLeft(), parameters, schema);
          rightFiltered = convertCondition(compoundCondition.getRight(), parameters, schema);
          return leftFiltered && rightFiltered;
        default:
          if (enhancedSql) {
            return false;
          } else {
            throw ErrorFactory.create(ErrorCategory.SQL, 393220, "Invalid logical operator.  Only the AND operator is supported unless the SupportEnhancedSql option is enabled.", new Object[0]);
          }
      }

    } else if (expressionTree instanceof ComparisonCondition) {
      ComparisonCondition compareCondition = (ComparisonCondition)expressionTree;
      SelectItem left;
      Expression value;

      // Whichever side is a column is taken as the column and the other side as the value. A
      // comparison with no column side gives false without adding a filter.
      if (compareCondition.getLeft() instanceof SelectItem) {
        left = (SelectItem)compareCondition.getLeft();
        value = compareCondition.getRight();
      } else if (compareCondition.getRight() instanceof SelectItem) {
        left = (SelectItem)compareCondition.getRight();
        value = compareCondition.getLeft();
      } else {
        return false;
      }

      if (left instanceof FunctionItem) {
        if (enhancedSql) {
          filters.add(new ClauseFilter(compareCondition, ClauseType.Where));
          return false;
        } else {
          throw ErrorFactory.create(ErrorCategory.SQL, 393220, "The Twitter API does not support functions in the filter.", new Object[0]);
        }
      }

      String columnName = left.getName();
      columnName = columnName.toLowerCase();

      // Id comparisons are always sent as a parameter and set idFiltered. A list becomes a
      // bracketed, comma-joined list of values passed through StringUtils.quote, and a NULL
      // literal becomes an empty string; the key is "id[" plus the operator text plus "]".
      if (columnName.equals("id")) {
        idFiltered = true;

        String values = "";
        if (value instanceof ListExpression) {
          ListExpression list = (ListExpression)value;
          values = this.joinValues(list, false);

        } else {
          if (value.getTarget().getValueType() == SystemType.NULL) {
            values = "";
          } else {
            values = value.getTarget().asString("");
          }
        }
        addParameter(parameters, columnName + "[" + compareCondition.getOperatorText() + "]", values);
        return true;
      }

      // The column's schema attributes decide whether it can be filtered remotely, under which
      // parameter name and with which operators.
      String filterable = schema.getColumnAttribute(schema.findColumn(columnName), "other:filterable");

      if (StringUtils.toBoolean(filterable, false)) {
        String filterName = schema.getColumnAttribute(schema.findColumn(columnName), "other:filterName");
        String supportedOperators = schema.getColumnAttribute(schema.findColumn(columnName), "other:supportedoperators");

        // An operator the column does not list is left unconverted, and no local filter is added
        // here.
        if (!HttpUtils.supportsOperator(supportedOperators, compareCondition.getOperator())) {
          return false;
        }

        // IN over a value list is kept as a local filter.
        if ((compareCondition.getOperator() == ComparisonOperator.IN) && (value instanceof ValueList)) {
          filters.add(new ClauseFilter(compareCondition, ClauseType.Where));
          return false;
        } else if (!StringUtils.isNullOrEmpty(filterName)) {
          String values = "";
          if (value instanceof ListExpression) {
            ListExpression list = (ListExpression)value;
            // Here list values are joined without quotes or brackets, e.g. IN (1, 2) gives "1,2"
            // under filterName followed by the operator text in brackets.
            values = this.joinValues(list, true);

          } else {
            values = value.getTarget().asString("");
          }
          addParameter(parameters, filterName + "[" + compareCondition.getOperatorText() + "]", values);
        }
        return true;
      } else {
        if (enhancedSql) {
          filters.add(new ClauseFilter(compareCondition, ClauseType.Where));
          return false;
        }
      }
    }

    // Reached by any other expression type and by a non-filterable column when enhancedSql is off,
    // so both end up as local filters.
    filters.add(new ClauseFilter(expressionTree, ClauseType.Where));
    return false;
  }

  public Hashtable buildFilterParams(AbstractDatabaseObject dbObject, SchemaInfo schema) throws DriverException {
    Hashtable retval = new Hashtable();
    // Builds the parameters from the object's key expression into a fresh table; local filters
    // still accumulate in this converter.
    this.convertCondition(dbObject.getKeyInfo(), retval, schema);
    return retval;
  }

  public Hashtable buildFilterParams(Expression criteria, SchemaInfo schema) throws DriverException {
    Hashtable retval = new Hashtable();
    this.convertCondition(criteria, retval, schema);
    return retval;
  }

  public List<NameValuePair> getResultColumns(AbstractDatabaseObject dbObject, SchemaInfo schema) throws DriverException {
    List<NameValuePair> retval = new ArrayList();

    // Each entry pairs the output name (the other:outputName attribute, or else the column name)
    // with the name resolved from the select item's value. Excluded columns are skipped.
    for (SelectItem selectItem : dbObject.createColumnList()) {
      StringHolder name = new StringHolder();
      HttpUtils.resolveName((ValueExpression)selectItem.getValue(), name);

      ColumnProperties properties = schema.getColumnProperties(selectItem.getName());
      String key = name.value;
      String value = StringUtils.defaultIfEmpty(properties.getAttribute("other:outputName"), properties.getName());

      if (!properties.isExcluded()) {
        retval.add(new NameValuePair(value, key));
      }
    }
    return retval;
  }

  // Joins the list values with commas; without omitBrackets each value is quoted and the list is wrapped in brackets.
  private String joinValues(ListExpression list, boolean omitBrackets) {
    String returnVal = "";

    for (int i = 0; i < list.getItems().length; i++) {
      Expression valueExpr = list.getItems()[i];
      TableRef valueTableRef = valueExpr.getTarget();

      String value = "";
      if (valueTableRef.getValueType() == SystemType.NULL) {
        value = "";
      } else {
        value = valueTableRef.asString("").trim();
      }

      // The first value opens the list and each later one is preceded by a comma. For example,
      // values a, NULL and " b " give a,,b with omitBrackets; without it they give a bracketed
      // list of the quoted forms of a, the empty string and b. An empty list gives "".
      if (returnVal.equals("")) {
        returnVal += omitBrackets ? "" : "[";
      } else {
        returnVal += ",";
      }

      returnVal += omitBrackets ? value : StringUtils.quote(value);
    }

    if (!returnVal.equals("")) {
      returnVal += omitBrackets ? "" : "]";
    }

    return returnVal;
  }

  private void addParameter(java.util.Hashtable parameters, String paramName, String value) {
    // A repeated key gets the new value appended after a comma, e.g. two id conditions with the
    // same operator sending "1" and then "2" leave "1,2".
    if (parameters.containsKey(paramName)) {
      String existingValue = (String)parameters.get(paramName);
      parameters.remove(paramName);
      parameters.put(paramName, existingValue + "," + value);
    } else {
      parameters.put(paramName, value);
    }
  }
}
