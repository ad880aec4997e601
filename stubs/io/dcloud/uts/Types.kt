/*
 * Stand-in for the uni-app runtime's value types (io.dcloud.uts), which no registry serves: only
 * the members that the modules call, doing the real work.
 */
package io.dcloud.uts

/** Base of the typed objects that a module hands to JS. */
open class UTSObject

/** Marks a field that JS always receives as a value, never null. */
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNotNull

/** A JS object as JSON.parse builds it. */
open class UTSJSONObject {
    internal val values = LinkedHashMap<String, Any?>()

    /** The string under key, or def where the key is missing or holds no string. */
    fun getString(key: String, def: String): String = values[key] as? String ?: def
}

/** A JS array. */
open class UTSArray<T> : ArrayList<T>() {
    val length: Number
        get() = size

    fun push(vararg items: T): Number {
        addAll(items)
        return size
    }
}

/** A JS Map: keeps insertion order; forEach hands over (value, key) as JS does. */
open class Map<K, V> : Iterable<kotlin.collections.Map.Entry<K, V>> {
    private val entries = LinkedHashMap<K, V>()

    operator fun get(key: K): V? = entries[key]

    fun set(key: K, value: V): Map<K, V> {
        entries[key] = value
        return this
    }

    fun delete(key: K): Boolean {
        val had = entries.containsKey(key)
        entries.remove(key)
        return had
    }

    fun clear() = entries.clear()

    fun forEach(callback: (V, K) -> Unit) {
        for ((key, value) in entries) callback(value, key)
    }

    override fun iterator(): Iterator<kotlin.collections.Map.Entry<K, V>> = entries.entries.iterator()
}

/** JS number comparison and subtraction across Kotlin's number types. */
operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.minus(other: Number): Number =
    if (this is Int && other is Int) this - other else toDouble() - other.toDouble()
