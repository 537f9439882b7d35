/*
 * An enum with a single constant, so every dispatcher carries the same strategy.
 */
package unnamed;

/**
 * How a url dispatcher rewrites request urls (the TNC dispatch strategy); UNKNOWN leaves urls as
 * they are.
 */
public enum DispatchStrategy {
    UNKNOWN_DISPATCH_STRATEGY
}
