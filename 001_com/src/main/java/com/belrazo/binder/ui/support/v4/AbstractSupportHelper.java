/*
 * Abstract base whose package-private constructor means only classes in this package can extend
 * it.
 */
package com.belrazo.binder.ui.support.v4;

abstract class AbstractSupportHelper {
    AbstractSupportHelper() {
    }
}
