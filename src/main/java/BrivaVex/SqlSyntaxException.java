/*
 * Syntax error that records the script file name and the statement's line relative to the script
 * start, taken from the statement node.
 */
package BrivaVex;

class SqlSyntaxException extends DriverException {
    String location = "";
    int lineNumber = 0;
    StatementNode node;

    public static String describeLocation(StatementNode _node) {
        String loc = "";
        if (_node != null) {
            if (_node.script != null && _node.script.path != null) {
                loc = "\n File: " + LogUtils.getFileName(_node.script.path) + "\n Line: "
                        + (_node.line - _node.script.startLine);
            }
        }
        return loc;
    }

    public SqlSyntaxException(String elementName, String message, StatementNode _node) {
        super(elementName, message, describeLocation(_node));
        if (_node != null) {
            if (_node.script != null) {
                // Unlike describeLocation, this runs whenever a script is present, even if its
                // path is null.
                location = LogUtils.getFileName(_node.script.path);
                lineNumber = _node.line - _node.script.startLine;
            }
        }
        node = _node;
    }

}
