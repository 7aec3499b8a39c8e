/*
 * Fixed-capacity byte buffer that appends slices of other arrays at a moving write position and
 * rejects any append that would run past the array allocated at construction.
 */
package BrivaVex;

public class BoundedBuffer {
  private byte[] data;
  private int position;
  private BufferPool source;

  public BoundedBuffer(int size, BufferPool bufSource) {
    data = new byte[size];
    position = 0;
    source = bufSource;
  }

  /**
   * Returns the internal array itself; only the first getPosition() bytes hold appended data.
   */
  public byte[] getData() {
    return data;
  }

  public int getPosition() {
    return position;
  }

  public int getCapacity() {
    return data.length;
  }

  public void append(byte[] inData, int start, int length) throws Exception{
    // The check runs before copying, so a rejected append leaves data and position unchanged; e.g.
    // position 8 with length 4 and capacity 10 throws.
    if (getPosition() + length > getCapacity()) {
      throw new Exception("Buffer size is not enough.");
    }

    System.arraycopy(inData, start, data, position, length);
    position += length;
  }
}
