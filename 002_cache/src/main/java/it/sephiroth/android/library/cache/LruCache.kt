/*
 * Keeps Int-keyed values in a hash map whose entries also form a usage-ordered linked list, so
 * lookups are constant time and the oldest entry sits at the head. Writes and reads unlink an
 * entry and relink it at the tail; adding past maxSize evicts the head. Set, get and erase hold
 * the lock while changing map and links together.
 */
package it.sephiroth.android.library.cache

class LruCache<T>(val maxSize: Int) {
    // Node of the doubly linked usage list: first is the least recently used entry, last the most recent.
    private data class Entry<T>(val key: Int, val value: T) {
        var prev: Entry<T>? = null
        var next: Entry<T>? = null
    }

    private val lock = Object()
    private val cache = HashMap<Int, Entry<T>>()
    private var first: Entry<T>? = null
    private var last: Entry<T>? = null

    fun getSize(): Int = cache.size

    /**
     * Returns the least and most recent keys, both null when empty.
     */
    fun getKeys(): Array<Int?> =
        arrayOf(first?.key, last?.key)

    operator fun set(key: Int, value: T) = synchronized(lock) {
        val search = cache[key]
        if (search != null) {
            remove(key)
            add(key, value)
        } else add(key, value)
    }

    operator fun get(key: Int): T? = synchronized(lock) {
        val search = cache[key]
        search?.apply {
            // The same entry object is unlinked and relinked at the tail, so a read counts as use.
            add(key, remove(key))
        }?.value
    }

    operator fun contains(key: Int): Boolean {
        return cache.containsKey(key)
    }

    fun erase(key: Int): T? = synchronized(lock) {
        val search = cache[key]
        search ?: return null
        remove(key).value
    }

    /**
     * The key must be in the map, since the non-null assertion throws otherwise; callers look it
     * up first.
     */
    private fun remove(key: Int): Entry<T> {
        val entry = cache.remove(key)!!
        entry.next?.apply { prev = entry.prev }
        entry.prev?.apply { next = entry.next }
        if (first != null && first!!.key == entry.key) {
            first = first!!.next
            first?.prev = null
        }
        if (last != null && last!!.key == entry.key) {
            last = entry.prev
            last?.next = null
        }
        entry.next = null
        entry.prev = null
        return entry
    }

    private fun add(key: Int, value: T) = add(key, Entry(key, value))
    private fun add(key: Int, entry: Entry<T>) {
        cache[key] = entry
        entry.prev = last
        if (first == null) {
            first = entry
        }
        last?.apply { next = entry }
        last = entry
        // Evict the least recently used entry when over capacity.
        if (cache.size > maxSize) {
            // With maxSize 2 holding keys 1 and 2, adding 3 makes size 3 and evicts 1.
            remove(first!!.key)
        }
    }
}
