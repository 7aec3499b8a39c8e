package BrivaVex;

/**
 * Source a BoundedBuffer was taken from (no first-commit code calls it yet).
 */
public interface BufferPool {
}
