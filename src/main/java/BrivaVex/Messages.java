package BrivaVex;

import java.util.Locale;

/**
 * The sources named in the dialects' log messages.
 */
public enum Messages {
  ERRORS("Errors"), columnAlteration("Column alteration");

  private final String text;

  Messages(String text) {
    this.text = text;
  }

  /** The text in the locale; the driver has English only. */
  public String getMessage(Locale locale) {
    return text;
  }

  public String localize(Locale locale) {
    return getMessage(locale);
  }
}
