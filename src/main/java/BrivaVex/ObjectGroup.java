/*
 * Named group of nodes with an optional alias, holding a primary list and an optional secondary
 * list.
 */
package BrivaVex;

public class ObjectGroup implements DeepCloneable {
    private final CloneableList<AbstractNode> secondary;
    private final CloneableList<AbstractNode> primary;
    private final String name;
    private final String alias;

    public ObjectGroup(String name, CloneableList<AbstractNode> primary) {
        // The short form leaves both alias and secondary list null.
        this(name, null, primary, null);
    }

    public ObjectGroup(String name, String alias, CloneableList<AbstractNode> primary,
                       CloneableList<AbstractNode> secondary) {
        this.name = name;
        this.alias = alias;
        this.primary = primary;
        this.secondary = secondary;
    }

    public CloneableList<AbstractNode> getSecondary() {
        return secondary;
    }

    public CloneableList<AbstractNode> getPrimary() {
        return primary;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    /**
     * Deep copy: each non-null list is cloned through CloneableList, so its nodes are cloned as
     * well, while the name and alias strings are shared.
     */
    @Override
    public Object clone() {
        return new ObjectGroup(
                name,
                alias,
                primary == null ? null : (CloneableList<AbstractNode>) primary.clone(),
                secondary == null ? null : (CloneableList<AbstractNode>) secondary.clone());
    }
}
