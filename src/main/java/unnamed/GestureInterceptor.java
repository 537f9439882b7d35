/*
 * Lazily created singleton whose touch check ignores the view, context and value and always
 * returns false.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class GestureInterceptor {
    private static GestureInterceptor instance;

    public static GestureInterceptor getInstance() {
        if (instance == null) {
            instance = new GestureInterceptor();
        }
        return instance;
    }

    public boolean shouldInterceptTouch(View view, Context context, float value) {
        return false;
    }

    private GestureInterceptor() {
    }
}
