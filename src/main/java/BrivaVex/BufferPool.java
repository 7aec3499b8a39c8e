package BrivaVex;

/**
 * Source a BoundedBuffer was taken from (nothing calls it yet).
 */
public interface BufferPool {
}
