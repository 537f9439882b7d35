/*
 * Single callback taking two byte counts: the new end offset and the kept length.
 */
package unnamed;

/**
 * Hears a download chunk's progress: when a chunk is split for reuse, the host chunk's new end
 * offset and the content length it keeps.
 */
public interface ChunkListener {
    void updateProgress(long endOffset, long contentLength);
}
