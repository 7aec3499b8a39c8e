package BrivaVex;

/**
 * Raised when a file cannot be reached.
 */
public class FileAccessException extends Exception {
}
