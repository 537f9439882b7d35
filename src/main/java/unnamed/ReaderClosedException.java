/*
 * Thrown by AsyncPrefetchReader when a free block is requested after close, ending the reader
 * loop.
 */
package unnamed;

class ReaderClosedException extends Exception {

}
