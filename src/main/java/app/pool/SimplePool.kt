package app.pool

import androidx.core.util.Pools.Pool

/**
 * Fixed-capacity LIFO stack: acquire returns the most recently released instance, and null when
 * empty.
 */
open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    /**
     * Array list holding pooled instances.
     */
    private val elements: Array<Any?>

    /**
     * The current pooled elements size.
     */
    private var size = 0

    /**
     * Creates a new instance.
     *
     * @param maxPoolSize The max pool size.
     * @throws IllegalArgumentException If the max pool size is not greater than zero.
     */
    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        elements = arrayOfNulls(maxPoolSize)
    }

    override fun acquire(): T? {
        if (size > 0) {
            val lastIndex = size - 1
            val instance = elements[lastIndex] as T
            // Clear the slot so the pool holds no reference to an instance it has handed out.
            elements[lastIndex] = null
            size--
            return instance
        }
        return null
    }

    override fun release(instance: T): Boolean {
        // Compares by identity (===), not equals. Releasing the same object twice throws
        // IllegalStateException.
        check(!contains(instance)) {
            "Already in the pool!"
        }
        if (size < elements.size) {
            elements[size] = instance
            size++
            return true
        }
        // When the pool is full, the instance is not stored and false is returned.
        return false
    }


    /**
     * Check whether this pool contains the instance.
     */
    private operator fun contains(instance: T): Boolean {
        var i = 0
        val count = size
        while (i < count) {
            if (elements[i] === instance) {
                return true
            }
            i++
        }
        return false
    }
}
