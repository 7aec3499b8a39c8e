/*
 * Script element that evaluates a value expression and a pattern expression and, if they match,
 * runs its child nodes in order; otherwise it runs an attached else node if there is one. The
 * constructor accepts only the value, pattern and type attributes, requires the first two, and
 * maps type exact, glob and regex to 0, 1 and 2. setChild moves an else child out of the element's
 * children into fallback, so it runs only on a mismatch. Regex patterns are compiled once and
 * cached unless the pattern expression is dynamic.
 */
package BrivaVex;

import java.util.Enumeration;
import java.util.regex.Pattern;

public class PatternMatcherRule implements NodeContainer, ExecutableNode {
	final static TagSet TYPE_NAMES = new TagSet("match", "rsb:match", "api:match", "arc:match");

	private String name = null;
	private int matchType = 0;
	private ScriptExpression patternExpr, valueExpr;
	private StatementNode config;
	private ExecutableNode fallback;
	private Pattern compiledPattern;

	public PatternMatcherRule(StatementNode parent) throws SqlSyntaxException {
		config = parent;
		name = TYPE_NAMES.resolve(config);
		fallback = null;

		int propCount = 0;
		String type = "exact";

		for (Enumeration e = config.attributes.elements(); e.hasMoreElements(); propCount++) {
			Attribute attr = (Attribute) e.nextElement();
			String name = attr.getName();
			String value = attr.getValue();

			if (name.equalsIgnoreCase("pattern")) {
				patternExpr = new ScriptExpression(value, config);
			} else if (name.equalsIgnoreCase("type")) {
				type = value;
			} else if (name.equalsIgnoreCase("value")) {
				valueExpr = new ScriptExpression(value, config);
			} else {
				throw new SqlSyntaxException(getName(), "Unknown attribute " + name + ".", config);
			}
		}

		if ((valueExpr == null) || (patternExpr == null)) {
			throw new SqlSyntaxException(getName(), "The attribute 'value' & 'pattern' must be specified for a "
					+ getName() + ".", config);
		}

		// The comparison is case-sensitive, so type="Regex" is rejected.
		if (type.equals("exact")) {
			matchType = 0;
		} else if (type.equals("glob")) {
			matchType = 1;
		} else if (type.equals("regex")) {
			matchType = 2;
		} else {
			throw new SqlSyntaxException(getName(), "The attribute 'type' can only be 'exact', 'glob' or 'regex'.",
					config);
		}
	}

	@Override
	public void evaluate(ExecutionContext context) throws DriverException {
		context.setPosition(config.line);

		// Entry and exit bracket the evaluation; the finally block exits even when a child throws.
		context.enterElement(this);
		try {
			boolean matched = matches(this, context);
			if (matched) {
				for (Enumeration e = config.getChildren().elements(); e.hasMoreElements();) {
					StatementNode child = (StatementNode) e.nextElement();
					ExecutableNode node = child.node;
					if (node != null) {
						node.evaluate(context);
					}
				}
			} else {
				if (fallback != null) {
					fallback.evaluate(context);
				}
			}
		} catch (DriverException e) {
			// The error is recorded against this element, then rethrown to the caller.
			context.reportError(this, e);
			throw e;
		} finally {
			context.exitElement(this);
		}
	}

	public static boolean matches(PatternMatcherRule matcher, ExecutionContext context) throws DriverException {
		boolean matched = false;

		String value = matcher.valueExpr.evaluate(context);
		String pattern = matcher.patternExpr.evaluate(context);

		switch (matcher.matchType) {
		case 0:
			// Exact mode is plain string equality between the evaluated pattern and value.
			if (pattern.equals(value)) {
				matched = true;
			}
			break;
		case 1:
			if (GlobUtils.matches(value, pattern)) {
				matched = true;
			}
			break;
		case 2:
			// A dynamic pattern expression has to be recompiled on every evaluation
			if ((matcher.compiledPattern == null) || (matcher.patternExpr.isDynamic())) {
				matcher.compiledPattern = Pattern.compile(pattern);
			}

			// find() accepts a match anywhere in the value: pattern ab matches xaby, and only ^ab$
			// would require the whole value.
			if (matcher.compiledPattern.matcher(value).find()) {
				matched = true;
			}
			break;
		default:
			break;
		}

		return matched;
	}

	@Override
	public void setChild(StatementNode node) {
		if ((node.node instanceof ElseNode)) {
			config.removeChild(node);
			fallback = node.node;
		}
	}

	public String getName() {
		return name;
	}
}
