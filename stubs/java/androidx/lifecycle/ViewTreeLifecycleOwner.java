// Stand-in for androidx.lifecycle.ViewTreeLifecycleOwner (lifecycle-runtime 2.3, Google Maven, not
// reachable here; ~/.m2 holds lifecycle-runtime 2.0.0): androidx.activity 1.2 ComponentActivity
// registers the activity as the view tree's LifecycleOwner in setContentView.
package androidx.lifecycle;

import android.view.View;
import android.view.ViewParent;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewTreeLifecycleOwner {
    private static final Map<View, LifecycleOwner> OWNERS = new WeakHashMap<>();

    private ViewTreeLifecycleOwner() {}

    public static void set(View view, LifecycleOwner owner) {
        synchronized (OWNERS) {
            OWNERS.put(view, owner);
        }
    }

    /** The owner set on the view or the nearest parent. */
    public static LifecycleOwner get(View view) {
        synchronized (OWNERS) {
            for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
                LifecycleOwner owner = OWNERS.get(v);
                if (owner != null) {
                    return owner;
                }
            }
        }
        return null;
    }
}
