/*
 * Keeps how a destination writes column names and parameters, as two format strings, and five
 * flags about its columns: signed, searchable, writable, read-only and currency. All seven fields
 * are final and set only by the constructor, so an instance never changes after it is made.
 */
package BrivaVex;

/**
 * How a destination writes column names and parameters ("[%s]", "?"), and the traits of its columns.
 */
public class ColumnRef {
  /**
   * A format string as in "[%s]"; this class only keeps it and never applies it.
   */
  private final String nameFormat;
  private final String parameterFormat;
  private final boolean signed;
  private final boolean searchable;
  private final boolean writable;
  private final boolean readOnly;
  private final boolean currency;

  /**
   * Takes the values in field order and checks none of them, so null formats are kept as given.
   */
  public ColumnRef(String nameFormat, String parameterFormat, boolean signed, boolean searchable,
      boolean writable, boolean readOnly, boolean currency) {
    this.nameFormat = nameFormat;
    this.parameterFormat = parameterFormat;
    this.signed = signed;
    this.searchable = searchable;
    this.writable = writable;
    this.readOnly = readOnly;
    this.currency = currency;
  }

  public String getNameFormat() {
    return nameFormat;
  }

  public String getParameterFormat() {
    return parameterFormat;
  }

  public boolean isSigned() {
    return signed;
  }

  public boolean isSearchable() {
    return searchable;
  }

  public boolean isWritable() {
    return writable;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isCurrency() {
    return currency;
  }
}
