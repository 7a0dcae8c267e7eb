/*
 * Stand-in for the maker's core SDK (tracer); not the real SDK.
 */
package com.belrazo.mxtracer;

public final class MXTracer {

    private static MXLogLevel sLevel = MXLogLevel.Info;

    private MXTracer() {
    }

    public static void setLogLevel(MXLogLevel level) {
        sLevel = level;
    }

    public static MXLogLevel getLogLevel() {
        return sLevel;
    }
}
