package BrivaVex;

import java.util.ArrayList;

/**
 * Reads CSV text: the first line names the columns; each other line gives a row to the collector. Values
 * may be in double quotes (holding commas, line breaks and "" for a quote); blank lines are skipped.
 */
public class CsvParser {

  private RowCollector collector;
  private String input = "";

  public CsvParser(RowCollector collector) {
    this.collector = collector;
  }

  public void setInput(String input) {
    this.input = input;
  }

  public void parse() throws DriverException {
    ArrayList<ArrayList<String>> lines = new ArrayList<ArrayList<String>>();
    ArrayList<String> line = new ArrayList<String>();
    StringBuilder value = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i <= input.length(); i++) {
      char c = i < input.length() ? input.charAt(i) : '\n';
      if (quoted) {
        if (c == '"' && i + 1 < input.length() && input.charAt(i + 1) == '"') {
          value.append('"');
          i++;
        } else if (c == '"') {
          quoted = false;
        } else if (i == input.length()) {
          throw new DriverException("CSV", "A quoted value is not closed.");
        } else {
          value.append(c);
        }
      } else if (c == '"') {
        quoted = true;
      } else if (c == ',' || c == '\n') {
        line.add(value.toString().trim());
        value.setLength(0);
        if (c == '\n') {
          if (line.size() > 1 || line.get(0).length() > 0) {
            lines.add(line);
          }
          line = new ArrayList<String>();
        }
      } else if (c != '\r') {
        value.append(c);
      }
    }
    for (int r = 1; r < lines.size(); r++) {
      ResultRow row = new ResultRow();
      for (int i = 0; i < lines.get(0).size() && i < lines.get(r).size(); i++) {
        row.set(lines.get(0).get(i), lines.get(r).get(i));
      }
      collector.add(row);
    }
  }
}
