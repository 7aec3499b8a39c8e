/*
 * Describes a column under its own name while forwarding every flag query to the wrapped
 * ColumnRef, so only the name differs from the referenced column.
 */
package BrivaVex;

class DelegatingExpression extends ColumnDescriptor {
    private String name;
    private ColumnRef info;

    public DelegatingExpression(String name, ColumnRef info) {
        this.name = name;
        this.info = info;
    }

    /**
     * @see ColumnDescriptor#getName
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @see ColumnDescriptor#isSigned
     */
    @Override
    public boolean isSigned() {
        return info.isSigned();
    }

    /**
     * @see ColumnDescriptor#isSearchable
     */
    @Override
    public boolean isSearchable() {
        return info.isSearchable();
    }

    /**
     * @see ColumnDescriptor#isWritable
     */
    @Override
    public boolean isWritable() {
        return info.isWritable();
    }

    /**
     * @see ColumnDescriptor#isReadOnly
     */
    @Override
    public boolean isReadOnly() {
        return info.isReadOnly();
    }

    /**
     * @see ColumnDescriptor#isCurrency
     */
    @Override
    public boolean isCurrency() {
        return info.isCurrency();
    }

    @Override
    public ColumnRef getInfo() {
        return info;
    }

    @Override
    public ColumnDescriptor copy() {
        // The copy gets the same name and the same ColumnRef reference, so both copies answer flag
        // queries from one shared info object.
        return new DelegatingExpression(name, info);
    }
}
