/*
 * Checks LruCache with integer keys: reading an entry makes it the most recent, setting an
 * existing key replaces its value, and erase returns the old value the first time and null after
 * that.
 */
package it.sephiroth.android.library.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LruCacheTest {

    @Test
    public void evictsTheLeastRecentlyUsedEntry() {
        LruCache<String> cache = new LruCache<>(2);
        cache.set(1, "a");
        cache.set(2, "b");
        assertEquals("a", cache.get(1));   // 1 is now the most recent
        cache.set(3, "c");
        assertFalse(cache.contains(2));
        assertEquals(2, cache.getSize());
        // Keys come back least recent first: key 1 was read before key 3 was set, so the order is
        // 1, 3, and key 2 was the one evicted.
        assertArrayEquals(new Integer[]{1, 3}, cache.getKeys());
    }

    @Test
    public void setReplacesTheValueAndEraseUnlinks() {
        LruCache<String> cache = new LruCache<>(3);
        cache.set(1, "a");
        cache.set(1, "b");
        assertEquals("b", cache.get(1));
        assertEquals("b", cache.erase(1));
        assertNull(cache.erase(1));
        assertArrayEquals(new Integer[]{null, null}, cache.getKeys());
    }
}
