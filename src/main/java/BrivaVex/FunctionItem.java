package BrivaVex;

/**
 * A function call such as MEDIAN(d) or COUNT(*); its name is the function's name.
 */
public class FunctionItem extends Row {
  private CloneableList<Expression> arguments;

  public FunctionItem(String name, CloneableList<Expression> arguments) {
    this.name = name;
    this.arguments = arguments;
  }

  public CloneableList<Expression> getArguments() {
    return arguments;
  }

  @Override
  public Object clone() {
    FunctionItem copy = new FunctionItem(name, null);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(Expression another) {
    super.copyFrom(another);
    arguments = (CloneableList<Expression>) ((FunctionItem) another).arguments.clone();
  }
}
