/*
 * Immutable bus event carrying the new token value after an update.
 */
package unnamed;

/** Bus event: the signed-in user's token was updated. */
public class TokenUpdateEvent {
    public final String token;

    public TokenUpdateEvent(String token) {
        this.token = token;
    }
}
