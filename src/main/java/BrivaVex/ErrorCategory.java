package BrivaVex;

/**
 * The part of the driver an error comes from.
 */
public enum ErrorCategory {
  CORE, OAUTH, HTTP, SQL, STMT
}
