package unnamed;

/**
 * Reusable buffer; bytesRead is the count filled in data, or -1 at end of stream.
 */
public final class DataBlock {

  public final byte[] data;
  public int bytesRead;

  //Link list used internally only
  DataBlock next;

  DataBlock(int size)
  {
    this.data = new byte[size];
  }


}
