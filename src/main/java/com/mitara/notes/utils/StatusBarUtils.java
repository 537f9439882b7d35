/*
 * Makes a window's status bar light: from Lollipop it sets the bar colour, and from Marshmallow it
 * ORs the light-bar flag into the decor view's existing flags, so the other flags stay set.
 */
package com.mitara.notes.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class StatusBarUtils {

    public static void setLightStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(0xffffff);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            if (decor == null) {
                return;
            }

            // 0x2000: 浅色状态栏（深色图标）
            decor.setSystemUiVisibility(
                    decor.getSystemUiVisibility() | 0x00002000);
        }
    }
}
