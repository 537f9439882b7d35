/*
 * Immutable bus event carrying the token value that was just set.
 */
package unnamed;

/** Bus event: the signed-in user's token was set. */
public class TokenSetEvent {
    public final String token;

    public TokenSetEvent(String token) {
        this.token = token;
    }
}
