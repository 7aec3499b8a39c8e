package BrivaVex;

/** A table's name parts: the name under which the Twitter table reads a statement's QueryNode. */
public interface TableName {
  String getAlias();

  String getSchema();

  String getName();
}
