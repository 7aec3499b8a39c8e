package BrivaVex;

/**
 * A reusable text buffer.
 */
public class TextBuffer {
  private StringBuilder text = new StringBuilder();

  public void clear() {
    text.setLength(0);
  }

  public void assign(String value) {
    clear();
    text.append(value);
  }

  public void append(String value) {
    text.append(value);
  }

  public String getText() {
    return text.toString();
  }

  /**
   * Whether the buffer holds exactly the given text (case-sensitive, as namespace URIs are).
   */
  public boolean matches(String value) {
    return value != null && value.contentEquals(text);
  }

  @Override
  public String toString() {
    return getText();
  }
}
