/*
 * Callback that receives a result as a map from string keys to string values.
 */
package unnamed;

import java.util.Map;

public interface ResultCallback2 {
    void onResult(Map<String, String> map);
}
