package BrivaVex;

/**
 * An index that a statement may refer to; the parser reads no index hints yet.
 */
public interface Index {
}
