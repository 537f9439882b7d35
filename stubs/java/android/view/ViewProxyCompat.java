// Stand-in for the vendor OS class android.view.ViewProxyCompat (sets the caption title of a
// window's caption bar). Stock Android has no caption bar; the title goes to the window title.
package android.view;

import android.content.Context;

public class ViewProxyCompat {
    public static void setCaptionTitle(Context context, Window window, CharSequence title) {
        window.setTitle(title);
    }
}
