package BrivaVex;

import java.util.Vector;

/**
 * A name=value pair of a header value such as a Set-Cookie line
 * ("name=value; Attr=value; Flag").
 */
public class Property {
    private String name;
    private String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Splits a header value at ';' into its properties, in order.
     * A part without '=' gives a property with an empty value.
     */
    public static Vector parseAll(String text) {
        Vector props = new Vector();
        String[] parts = text.split(";");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() == 0) {
                continue;
            }
            int eq = part.indexOf('=');
            if (eq < 0) {
                props.addElement(new Property(part, ""));
            } else {
                props.addElement(new Property(part.substring(0, eq).trim(), part.substring(eq + 1).trim()));
            }
        }
        return props;
    }

    /**
     * Finds the property with the given name (any case) after the first one.
     * The first property is the name=value pair itself, not an attribute.
     */
    private static Property find(Vector props, String name) {
        for (int i = 1; i < props.size(); i++) {
            Property prop = (Property) props.elementAt(i);
            if (prop.getName().equalsIgnoreCase(name)) {
                return prop;
            }
        }
        return null;
    }

    /**
     * The value of the named attribute, or "" when it is absent.
     */
    public static String findValue(Vector props, String name) {
        Property prop = find(props, name);
        return prop == null ? "" : prop.getValue();
    }

    public static boolean contains(Vector props, String name) {
        return find(props, name) != null;
    }
}
