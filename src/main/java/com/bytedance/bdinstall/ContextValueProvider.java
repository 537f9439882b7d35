/*
 * Interface for computing a string value from an Android Context.
 */
package com.bytedance.bdinstall;

import android.content.Context;

public interface ContextValueProvider
{
    public abstract String resolveValue(Context context);
}
