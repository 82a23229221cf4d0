/*
 * Keeps the application context in a static field for code that has no Context at hand. Builds the
 * Dagger object graph lazily on the first inject call, so every later inject call shares that one
 * graph.
 */
package com.daldeto.doctoreleks;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.daldeto.doctoreleks.fingerprint.FingerprintModule;

import dagger.ObjectGraph;

public class AppApplication extends Application {

    private static Context sContext;
    private ObjectGraph mObjectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }

    /**
     * Works only after onCreate has set sContext.
     */
    public static Resources getAppResources() {
        return sContext.getResources();
    }

    public void inject(Object object) {
        if (mObjectGraph == null) {
            mObjectGraph = ObjectGraph.create(new FingerprintModule());
        }
        mObjectGraph.inject(object);
    }
}
