package BrivaVex;

/** What an ALTER TABLE does: add a column, or change a column's type. */
public enum AlterType {
  ADD_COLUMN, ALTER_COLUMN
}
