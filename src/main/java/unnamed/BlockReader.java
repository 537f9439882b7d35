package unnamed;

import com.ss.android.socialbase.downloader.exception.BaseException;

import java.io.IOException;

/**
 * Source of data blocks; callers return each block with releaseBlock so it can be reused.
 */
public interface BlockReader
{
  /**
   * Blocks current thread until a block is available.
   * @return the next block; its bytesRead is -1 at end of stream
   */
  DataBlock nextBlock() throws IOException, BaseException, InterruptedException;

  /**
   * @param block The block to be reused
   */
  void releaseBlock(DataBlock block);

  void close();

}
