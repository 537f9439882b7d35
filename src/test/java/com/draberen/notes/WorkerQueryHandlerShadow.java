/*
 * Shadow of AsyncQueryHandler that keeps Robolectric's own construction and then calls the
 * handler's createHandler with the main looper.
 */
package com.draberen.notes;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part (robolectric.properties: shadows=...): Robolectric's AsyncQueryHandler runs the
 * start* calls at once but never calls createHandler, which a device's constructor does. This one
 * keeps that and also calls createHandler, on the main looper, so a subclass gets its worker handler.
 */
@Implements(AsyncQueryHandler.class)
public class WorkerQueryHandlerShadow extends ShadowAsyncQueryHandler {
    /**
     * The handler being constructed.
     */
    @RealObject private AsyncQueryHandler handler;

    @Implementation
    @Override
    protected void __constructor__(ContentResolver contentResolver) {
        super.__constructor__(contentResolver);
        // createHandler is protected, so it is called by reflection; with the main looper, the
        // worker handler's messages run when the main looper is idled.
        ReflectionHelpers.callInstanceMethod(handler, "createHandler",
                ClassParameter.from(Looper.class, Looper.getMainLooper()));
    }
}
