/*
 * Declares a singleton object with no members yet in the gestures package.
 */
package it.sephiroth.android.library.uigestures

object Geometry {
}
