/*
 * Pairs a fixed sequence number with a list of rows. The constructor stores the given list itself,
 * and getRows returns that same mutable list.
 */
package BrivaVex;

public class ParamBatch {
    private final int sequence;
    private final CloneableList<Row> rows;

    public ParamBatch(int sequence) {
        this(sequence, new CloneableList<Row>());
    }

    public ParamBatch(int sequence, CloneableList<Row> rows) {
        this.sequence = sequence;
        this.rows = rows;
    }

    public int getSequence() {
        return sequence;
    }

    public CloneableList<Row> getRows() {
        return rows;
    }
}
