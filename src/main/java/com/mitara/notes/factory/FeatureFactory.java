/*
 * Hands out one shared factory and, from it, the device features bound to a given context: a text
 * boom helper and a force-touch detector, plus the default indicator provider. The factory keeps
 * no state apart from its own single instance, so every getter call builds a new object.
 */
package com.mitara.notes.factory;

import android.content.Context;

import unnamed.BoomTextLauncher;
import unnamed.ForceTouchDetector;
import unnamed.ForceTouchDetectorImpl;
import unnamed.IndicatorProviders;
import unnamed.IndicatorViews;

/**
 * Gives the device features the app uses: the text boom launcher and the force-touch detector.
 */
public class FeatureFactory {
    private static FeatureFactory factory;

    /**
     * Creates the single instance on first use; synchronized so two threads can't both create one.
     * The context argument is not used here.
     */
    public static synchronized FeatureFactory getFactory(Context context) {
        if (factory == null) {
            factory = new FeatureFactory();
        }
        return factory;
    }

    public BoomTextLauncher.BoomTextHelper getTextBoomProvider(Context context) {
        return new BoomTextLauncher.BoomTextHelper(context);
    }

    public ForceTouchDetector getForceTouchDetector(Context context) {
        return new ForceTouchDetectorImpl(context);
    }

    public IndicatorProviders.IndicatorProvider getIndicatorViewProvider() {
        return new IndicatorViews.DefaultIndicator();
    }
}
