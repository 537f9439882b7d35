package unnamed;

/**
 * An OAID provider whose lookup is slow (a remote service), so readers wait a little longer.
 */
interface SlowIdProvider {
}
