/*
 * Lazily created singleton that answers isAllowed() by passing the AppContext context to an
 * AuthChecker; setChecker must run first, since isAllowed dereferences checker.
 */
package unnamed;

public class AuthGate {

    private AuthChecker checker;

    private static volatile AuthGate instance = null;

    private AuthGate() {
    }

    /**
     * Double-checked locking on the volatile field builds the instance once.
     */
    public static AuthGate getInstance() {
        if (instance == null) {
            synchronized (AuthGate.class) {
                if (instance == null) {
                    instance = new AuthGate();
                }
            }
        }
        return instance;
    }

    void setChecker(AuthChecker checker) {
        this.checker = checker;
    }

    public boolean isAllowed() {
        return checker.test(AppContext.getInstance().getContext());
    }

}
