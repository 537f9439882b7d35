// Stand-in for the vendor OS binder callback com.android.internal.app.ISmtOpsCallback, which
// SDK 35 lacks. Only the members the tree uses (the type).
package com.android.internal.app;

import android.os.IInterface;

public interface ISmtOpsCallback extends IInterface {
}
