/*
 * Stand-in for the maker's core SDK (tracer log level); not the real SDK.
 */
package com.belrazo.mxtracer;

public enum MXLogLevel {
    Debug, Info, Warn, Error
}
