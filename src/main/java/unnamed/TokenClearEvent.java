package unnamed;

/** Bus event: the signed-in user's token was cleared (logout). */
public class TokenClearEvent {
}
