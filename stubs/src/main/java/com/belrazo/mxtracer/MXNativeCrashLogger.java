/*
 * Stand-in for the maker's core SDK (native crash logger); not the real SDK.
 */
package com.belrazo.mxtracer;

import android.content.Context;

import java.io.File;

public final class MXNativeCrashLogger {

    private static File sFolder;

    private MXNativeCrashLogger() {
    }

    /** Remembers where crash logs go; the stand-in has no native code to watch. */
    public static void initializeLogger(Context context, String folder) {
        sFolder = folder == null ? null : new File(folder);
    }

    public static File getFolder() {
        return sFolder;
    }
}
