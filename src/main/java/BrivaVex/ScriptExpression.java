package BrivaVex;

/**
 * An attribute value of a script: text with bracket expressions such as [out.secret_key | def('')],
 * each an item attribute (item.attr, or attr of "_input") passed through formatters. Formatters:
 * def(value): the value when the attribute is missing or empty. A missing attribute without def is an error.
 */
public class ScriptExpression {
  private String text;
  private StatementNode element;

  public ScriptExpression(String text, StatementNode element) {
    this.text = text;
    this.element = element;
  }

  /** Whether the value holds bracket expressions, so its result may differ from run to run. */
  public boolean isDynamic() {
    return text.indexOf('[') >= 0;
  }

  public String evaluate(ExecutionContext context) throws DriverException {
    StringBuilder result = new StringBuilder();
    int from = 0;
    for (int open = text.indexOf('['); open >= 0; open = text.indexOf('[', from)) {
      int close = text.indexOf(']', open);
      if (close < 0) {
        throw error("Missing ']' in " + text + ".");
      }
      result.append(text, from, open).append(value(context, text.substring(open + 1, close)));
      from = close + 1;
    }
    return result.append(text.substring(from)).toString();
  }

  private String value(ExecutionContext context, String expression) throws DriverException {
    String[] parts = expression.split("\\|");
    String ref = parts[0].trim();
    int dot = ref.indexOf('.');
    ResultRow item = context.items.get(dot < 0 ? "_input" : ref.substring(0, dot).toLowerCase());
    String value = item == null ? null : item.get(ref.substring(dot + 1));
    for (int i = 1; i < parts.length; i++) {
      String f = parts[i].trim();
      int paren = f.indexOf('(');
      String name = paren < 0 ? f : f.substring(0, paren).trim();
      int end = f.lastIndexOf(')') > paren ? f.lastIndexOf(')') : f.length();
      String arg = paren < 0 ? "" : f.substring(paren + 1, end).trim().replaceAll("^(['\"])(.*)\\1$", "$2");
      if (!name.equals("def")) {
        throw error("Unknown formatter " + name + ".");
      }
      value = value == null || value.length() == 0 ? arg : value;
    }
    if (value == null) {
      throw error("The attribute " + ref + " does not exist.");
    }
    return value;
  }

  private SqlSyntaxException error(String message) {
    return new SqlSyntaxException(element == null ? "rsb:expression" : element.name, message, element);
  }

  @Override
  public String toString() {
    return text;
  }
}
