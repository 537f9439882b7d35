/*
 * Groups one completion callback interface whose onDone carries no result or error.
 */
package unnamed;

public class AsyncCallbacks {

    public interface Callback {
        void onDone();
    }
}
