/*
 * Wraps one SharedPreferences file in typed accessors: each Stored pairs a key and default with
 * decode and encode functions, and works both through get and set and as a Kotlin delegated
 * property. storedMap instead loads a whole map once and writes it back in full after each change.
 * Writes use apply, so they reach disk in the background.
 */
package ir.dorravo.internal

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The SDK's persistent values, kept as strings in the preferences that server config updates write to as well:
 * numbers and flags as text, enums by name, other objects as JSON.
 */
class MetrixStorage(context: Context, private val moshi: MetrixMoshi) {
    private val preferences = context.getSharedPreferences("notification_config_store", Context.MODE_PRIVATE)

    inner class Stored<T>(
        private val key: String,
        private val default: T,
        private val decode: (String) -> T,
        private val encode: (T) -> String,
    ) : ReadWriteProperty<Any?, T> {
        // A missing key and a value that fails to decode both give the default, e.g. "abc" under
        // storedInt yields the default rather than throwing.
        fun get(): T = preferences.getString(key, null)?.let { runCatching { decode(it) }.getOrNull() } ?: default

        fun set(value: T) = preferences.edit().putString(key, encode(value)).apply()

        override fun getValue(thisRef: Any?, property: KProperty<*>) = get()

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
    }

    fun storedLong(key: String, default: Long) = Stored(key, default, String::toLong, Long::toString)

    fun storedInt(key: String, default: Int) = Stored(key, default, String::toInt, Int::toString)

    /**
     * toBooleanStrict accepts only "true" or "false", so any other text falls back to the default.
     */
    fun storedBoolean(key: String, default: Boolean) = Stored(key, default, String::toBooleanStrict, Boolean::toString)

    fun storedString(key: String, default: String) = Stored(key, default, { it }, { it })

    fun <T> storedObject(key: String, default: T, type: Class<T>): Stored<T> =
        if (type.isEnum) {
            // An unknown name makes first throw, which get turns into the default.
            Stored(key, default, { name -> type.enumConstants!!.first { (it as Enum<*>).name == name } }, { (it as Enum<*>).name })
        } else {
            // The adapter is fetched from MetrixMoshi on each call, so adapters added later
            // through enhance are used.
            Stored(key, default, { moshi.adapter(type).fromJson(it)!! }, { moshi.adapter(type).toJson(it) })
        }

    /** A map whose every change is written through, each value as JSON. */
    fun <T> storedMap(key: String, type: Class<T>): MutableMap<String, T> = object : LinkedHashMap<String, T>() {
        init {
            preferences.getString(key, null)?.let { json ->
                runCatching { moshi.adapter(Map::class.java).fromJson(json)!! }.getOrNull()?.forEach { (k, v) ->
                    runCatching { moshi.moshi.adapter(type).fromJsonValue(v) }.getOrNull()?.let { super.put(k as String, it) }
                }
            }
        }

        private fun save() = preferences.edit()
            .putString(key, moshi.adapter(Map::class.java).toJson(mapValues { moshi.moshi.adapter(type).toJsonValue(it.value) }))
            .apply()

        override fun put(key: String, value: T) = super.put(key, value).also { save() }

        override fun remove(key: String) = super.remove(key).also { save() }

        override fun clear() = super.clear().also { save() }
    }
}
