package BrivaVex;

/**
 * A list of values known only when the statement runs (not written in the SQL); the filter
 * conversion leaves IN conditions over such lists to the client. The parser makes none.
 */
public abstract class ValueList extends Expression {
}
