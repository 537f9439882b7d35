/*
 * Streams an InputStream through a background reader that fills fixed-size DataBlocks ahead of the
 * consumer. startReader submits readerLoop to the chunk executor; the loop takes a free block,
 * reads into it and appends it to the completed queue, which nextBlock drains. releaseBlock puts
 * used blocks on the pending queue so the loop can refill them, and no more than maxBlocks blocks
 * are ever allocated. Each side takes a whole queue at once under its lock, then pops that batch
 * without locking. close stops the loop, and a consumer that has drained every block then gets a
 * BaseException.
 */
package unnamed;

import android.os.Process;

import com.ss.android.socialbase.downloader.exception.BaseException;

import java.io.Closeable;
import java.io.InputStream;
import java.util.concurrent.Future;

public class AsyncPrefetchReader implements BlockReader {
  private final InputStream source;
  private final int blockSize;

  /**
   * Limit on allocatedBlocks, clamped to 1..64 by the constructor; once reached, the reader can
   * only get blocks back through releaseBlock.
   */
  private final int maxBlocks;
  private int allocatedBlocks;
  /**
   * Guards pendingHead/pendingTail and allocatedBlocks, and is where the reader waits for a
   * released block; completedLock guards the completed queue and readerFinished.
   */
  private final Object pendingLock = new Object();

  private final Object completedLock = new Object();

  // pendingHead -> head ->  head -> ... -> pendingTail
  private DataBlock pendingHead, pendingTail;
  // recycledHead ->  head -> ... (the last one in queue)
  private DataBlock recycledHead;

  // completedHead -> head -> ... -> completedTail
  private DataBlock completedHead, completedTail;
  // consumedHead ->  head ->  ... ->null (the last one used)
  private DataBlock consumedHead;

  /**
   * Volatile because each is written on one thread and read on the other.
   */
  private volatile boolean readerFinished, closed;
  private volatile Throwable readError;

  private final Runnable readerLoop = new Runnable() {
    @Override public void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      int readBytes;
      do {
        try {
          DataBlock block = acquireFreeBlock();
          // The -1 end-of-stream read is still stored and enqueued, so the consumer receives the
          // end as a block whose bytesRead is -1 before the loop exits.
          readBytes = block.bytesRead = source.read(block.data);
          enqueueCompleted(block);
        } catch (Throwable e) {
          // Any throwable ends the loop, including ReaderClosedException from acquireFreeBlock and
          // an interrupt from close's cancel; it is kept for throwReadError.
          readError = e;
          e.printStackTrace();
          break;
        }
      } while(readBytes != -1);
      // Setting the flag under completedLock and notifying wakes a consumer blocked in
      // dequeueCompleted, which checks the flag before each wait.
      synchronized (completedLock) {
        readerFinished = true;
        completedLock.notify();
      }
      // The source is closed here on the reader thread, whether the loop ended normally or by
      // error.
      IoUtils2.safeClose(new Closeable[]{source});
    }
  };

  private volatile Future readerTask;

  public AsyncPrefetchReader(InputStream inputStream, int blockSize, int prefetchBlocks) throws Throwable {
    this.source = inputStream;
    this.blockSize = blockSize;
    // For example 0 becomes 1 and 100 becomes 64.
    if (prefetchBlocks < 1) {
      prefetchBlocks = 1;
    } else if (prefetchBlocks > 64) {
      prefetchBlocks = 64;
    }
    this.maxBlocks = prefetchBlocks;

    // Prefetching starts in the constructor, before the first nextBlock call.
    startReader();
  }

  @Override public DataBlock nextBlock() throws BaseException, InterruptedException {
    return dequeueCompleted();
  }

  @Override public void releaseBlock(DataBlock block) {
    enqueuePending(block);
  }

  /**
   * Setting closed under pendingLock and notifying wakes a reader waiting for a free block;
   * cancel(true) then interrupts it if it is blocked elsewhere. A later nextBlock that finds no
   * queued blocks throws BaseException 1068.
   */
  @Override public void close() {
    synchronized (pendingLock) {
      closed = true;
      pendingLock.notify();
    }
    if (readerTask != null) {
      try {
        readerTask.cancel(true);
      } catch (Throwable ignore){}
      readerTask = null;
    }
  }

  private void startReader() throws Throwable {
    readerTask = com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getChunkExecutor().submit(readerLoop);
  }

  private DataBlock acquireFreeBlock() throws ReaderClosedException, InterruptedException {
    // check the recycled queue first
    // no need for synchronization: only the reader thread touches recycledHead
    if (recycledHead != null) {
      if (closed) {
        throw new ReaderClosedException();
      }
      DataBlock block = recycledHead;
      recycledHead = block.next;
      block.next = null;
      return block;
    }

    synchronized (pendingLock) {
      if (closed) {
        throw new ReaderClosedException();
      }
      // has more blocks to allocate
      if (pendingHead == null && allocatedBlocks < maxBlocks) {
        ++allocatedBlocks;
        return new DataBlock(blockSize);
      }

      // Loop rather than single wait, so a wake-up from close, or one with nothing queued,
      // rechecks both conditions.
      while (pendingHead == null) {
        pendingLock.wait();
        if (closed) {
          throw new ReaderClosedException();
        }
      }

      // Takes the whole pending list: with A→B→C queued, A is returned, B→C becomes recycledHead
      // and the shared queue is left empty.
      DataBlock head = pendingHead;
      recycledHead = head.next;
      pendingHead = pendingTail = null;
      head.next = null;
      return head;
    }
  }

  private void enqueuePending(DataBlock block)
  {
    synchronized (pendingLock) {
      if (pendingTail == null) {
        // it should be pendingHead == null too
        pendingTail = pendingHead = block;

        // Notifies only on the empty-to-non-empty change, because the reader waits only while
        // pendingHead is null.
        pendingLock.notify();
      }
      else {
        pendingTail.next = block;

        pendingTail = block;
      }
    }
  }

  /**
   * Takes the next block filled by the reader thread, waiting until one is ready.
   */
  private DataBlock dequeueCompleted() throws BaseException, InterruptedException
  {
    // Pops the batch from the last take without a lock, so nextBlock must not be called from two
    // threads at once.
    if (consumedHead != null) {
      DataBlock recent = consumedHead;
      consumedHead = recent.next;
      recent.next = null;
      return recent;
    }

    synchronized (completedLock) {
      DataBlock head = completedHead;
      while (head == null) {
        // Checked only when the queue is empty, so every block queued before the reader finished,
        // including the -1 block, is returned before an exception.
        if (readerFinished) {
          throwReadError();
        }
        completedLock.wait();
        head = completedHead;
      }
      // Same whole-list take as acquireFreeBlock: head is returned and the rest becomes
      // consumedHead.
      consumedHead = head.next;
      completedHead = completedTail = null;
      head.next = null;
      return head;
    }
  }

  private void enqueueCompleted(DataBlock block)
  {
    synchronized (completedLock) {
      if (completedTail == null) {
        // it should be completedHead == null too
        completedTail = completedHead = block;

        // Only an empty queue can have a waiting consumer, so one notify on the first append is
        // enough.
        completedLock.notify();
      }
      else {
        completedTail.next = block;

        completedTail = block;
      }
    }
  }

  /**
   * A ReaderClosedException becomes BaseException 1068, any other error goes to
   * IoUtils2.handleException tagged "async_read", and if that returns or no error was kept, 1069
   * is thrown.
   */
  private void throwReadError() throws BaseException {
    if (readError != null) {
      if (readError instanceof ReaderClosedException) {
        throw new BaseException(1068, "async reader closed!");
      }
      IoUtils2.handleException(readError, "async_read");
    }
    throw new BaseException(1069, "async reader terminated!");
  }
}
