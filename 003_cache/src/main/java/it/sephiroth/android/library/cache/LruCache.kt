package it.sephiroth.android.library.cache

/**
 * Entries form a doubly linked list from first, the least recently used, to last, the most
 * recently used, while the map finds any node by key.
 */
internal class LruCache<T>(val maxSize: Int) {

    private data class Entry<T>(
            val key: Int,
            val value: T
    ) {
        var prev: Entry<T>? = null
        var next: Entry<T>? = null
    }

    private val lock: Any = Any()
    private val cache = HashMap<Int, Entry<T>>()
    private var first: Entry<T>? = null
    private var last: Entry<T>? = null

    fun getSize(): Int = cache.size

    /**
     * Returns the oldest and newest keys, both null when the cache is empty.
     */
    fun getKeys(): Array<Int?> {
        return arrayOf(first?.key, last?.key)
    }

    operator fun set(key: Int, value: T) {
        synchronized(lock) {
            // An old entry is unlinked first, so the key keeps one node, holding the new value.
            remove(key)
            add(key, value)
        }
    }

    operator fun get(key: Int): T? {
        synchronized(lock) {
            // A hit is unlinked and relinked at the tail as the same node, so reading marks it
            // most recently used.
            val search = remove(key)
            return if (null != search) {
                add(key, search)
                search.value
            } else {
                null
            }
        }
    }

    /**
     * Checks the map only, so the recency order is unchanged.
     */
    operator fun contains(key: Int): Boolean {
        return cache.containsKey(key)
    }


    fun erase(key: Int): T? {
        synchronized(lock) {
            val entry = remove(key)
            if (null != entry) {
                return entry.value
            }
        }
        return null
    }

    private fun remove(key: Int): Entry<T>? {
        return cache.remove(key)?.also {
            it.next?.apply {
                prev = it.prev
            }

            it.prev?.apply {
                next = it.next
            }

            // Ends are matched by key; the neighbours already bypass the node here, so only first
            // and last need moving.
            if (first != null && first?.key == it.key) {
                first = first?.next
                first?.prev = null
            }

            if (last != null && last?.key == it.key) {
                last = it.prev
                last?.next = null
            }

            it.next = null
            it.prev = null
        }
    }

    private fun add(key: Int, value: T) {
        add(key, Entry(key, value))
    }

    /**
     * Appends at the tail; the first entry added becomes both first and last.
     */
    private fun add(key: Int, entry: Entry<T>) {
        cache[key] = entry
        entry.prev = last

        if (first == null)
            first = entry

        last?.apply {
            next = entry
        }

        last = entry

        // evict the least recently used entry
        if (cache.size > maxSize) {
            // With maxSize 2, setting keys 1, 2 and 3 evicts key 1 from the head, leaving 2 and 3.
            remove(first!!.key)
        }
    }
}
