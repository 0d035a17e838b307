/*
 * Wraps one native call behind a check that its library loaded, so a missing library yields null
 * rather than an UnsatisfiedLinkError.
 */
package com.ixmezo.mirrorcollage.main;

import android.content.Context;

/**
 * Reads the app's encrypted images through its native library. Where that library does not load,
 * no image can be read and callers get null (they show their placeholder).
 */
public final class JniUtils {
    /**
     * Set once when the class initialises; a failed load is never retried.
     */
    private static final boolean LOADED = load();

    private JniUtils() {
    }

    private static boolean load() {
        try {
            System.loadLibrary("jniutils");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    public static byte[] decryptResourceJNI(Context context, String name) {
        return LOADED ? decryptResource(context, name) : null;
    }

    private static native byte[] decryptResource(Context context, String name);
}
