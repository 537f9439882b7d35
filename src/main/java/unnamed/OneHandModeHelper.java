/*
 * Lazily created singleton holding no state, plus a static accessor returning the constant key
 * string "one_hand_mode".
 */
package unnamed;

public class OneHandModeHelper {
    private static OneHandModeHelper instance;

    public static OneHandModeHelper getInstance() {
        if (instance == null) {
            instance = new OneHandModeHelper();
        }
        return instance;
    }

    private OneHandModeHelper() {
    }

    public static String getOneHandModeKey() {
        return "one_hand_mode";
    }
}
