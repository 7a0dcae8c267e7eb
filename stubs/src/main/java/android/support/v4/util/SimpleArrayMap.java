/*
 * Stand-in for the old support library's SimpleArrayMap (com.android.support is not served),
 * which materialdatetimepicker 3.6.4 caches its typefaces in: androidx's SimpleArrayMap under
 * the old name.
 */
package android.support.v4.util;

public class SimpleArrayMap<K, V> extends androidx.collection.SimpleArrayMap<K, V> {
}
