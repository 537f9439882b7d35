/*
 * forceExitApp is called by UpdateDialog's cancel handlers in certain modes.
 */
package com.ss.android.update;

import android.content.Context;

public interface ExitHandler {
    void forceExitApp(Context context);
}
