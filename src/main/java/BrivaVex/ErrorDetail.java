package BrivaVex;

/**
 * The code and message an error is raised with.
 */
public class ErrorDetail {
  public ErrorCategory category;
  public int code;
  public String message;

  public ErrorDetail(ErrorCategory category, int code, String message) {
    this.category = category;
    this.code = code;
    this.message = message;
  }
}
