package BrivaVex;

/**
 * Simple struct class to store a value name and its optional alias.
 *
 */
public final class NamedValue implements DeepCloneable {
    /**
     * Stores the name of the value
     */
    private String name;

    /**
     * Stores the alias of the value
     */
    private String alias;

    /**
     * Denotes whether or not this value has an alias
     */
    private boolean hasAlias;

    /**
     * Constructor.
     *
     * @param inValue the value name
     */
    public NamedValue(String inValue) {
        // Set the name of the value
        name = inValue;

        // This value does not have an alias
        alias = null;
        hasAlias = false;
    }

    /**
     * Constructor.
     *
     * @param inValue the value name
     * @param inAlias alias name
     */
    public NamedValue(String inValue, String inAlias) {
        // Set the name of the value
        name = inValue;

        // This value has an alias
        alias = inAlias;
        // The two-argument constructor always marks the value aliased, even when inAlias is null.
        // So isAliased() can be true while getAlias() returns null.
        hasAlias = true;
    }

    /**
     * Returns name of the value.
     *
     * @return value name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns alias of the value.
     *
     * @return value alias, or null if there is no alias for this value
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Determines whether this value has an alias.
     *
     * @return <code>true</code> if this value has an alias; <code>false</code>
     * otherwise
     */
    public boolean isAliased() {
        return hasAlias;
    }

    /**
     * The clone uses the constructor that matches hasAlias, so the copy reports the same
     * isAliased() result.
     */
    @Override
    public Object clone() {
        if (hasAlias) {
            return new NamedValue(name, alias);
        } 
        return new NamedValue(name);
    }
}
