package BrivaVex;

/**
 * The JSON type of a value JsonBuilder adds.
 */
public enum ValueType {
  STRING, ARRAY
}
