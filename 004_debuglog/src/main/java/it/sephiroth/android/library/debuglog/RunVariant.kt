/*
 * Defines an enum of four run variants: Always, Never, Debug and Release.
 */
package it.sephiroth.android.library.debuglog

enum class RunVariant {
    Always,
    Never,
    Debug,
    Release,
}
