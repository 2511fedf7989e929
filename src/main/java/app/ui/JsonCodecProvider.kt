/*
 * Converts values to and from JSON text with one shared kotlinx Json instance, looking up
 * serializers from a reflective Type at runtime. Strings and chars skip JSON in both directions.
 * Failures are reported, then rethrown in debug builds and turned into null otherwise.
 */
package app.ui

import android.util.Pair
import app.server.DebugConfig
import kotlinx.serialization.json.Json
import app.common.reportExceptionTagged
import app.common.warn
import org.json.JSONException
import org.json.JSONObject
import kotlinx.serialization.serializer
import java.lang.reflect.Type

val json = Json {
    // With ignoreUnknownKeys, payloads with extra fields still decode, and isLenient accepts
    // loosely formatted input such as unquoted strings.
    ignoreUnknownKeys = true
    isLenient = true
}

/**
 * Logs the stack frame at index 4 of the current thread's trace under the "NullPointerException" tag.
 */
fun reportCallSite() {
    val trace = Thread.getAllStackTraces()[Thread.currentThread()]
    // getOrNull yields a null message on a shallow stack instead of throwing.
    val next = trace?.getOrNull(4)
    val message = next?.let { it.toString() }
    warn(message, "NullPointerException")
}

fun serialize(value: Any?, valueType: Type): String? {
    return when (value) {
        null -> null
        is String -> value
        is Char -> value.toString()
        else -> try {
            // A type with no serializer throws here, and the catch below handles it.
            json.encodeToString(json.serializersModule.serializer(valueType), value)
        } catch (error: Throwable) {
            reportExceptionTagged(error)
            if (DebugConfig.isDebug) throw error
            null
        }
    }
}

/**
 * Both a missing key and a JSON null give null, whereas org.json's own optString returns an empty
 * string.
 */
@Throws(JSONException::class)
fun JSONObject.optString(key: String): String? = if (isNull(key)) null else getString(key)

fun <T> String?.deserializeWith(type: Type): T? {
    // Null or empty input returns null without calling the decoder.
    if (this != null && this.isNotEmpty()) {
        if (type == String::class.java) return this as T
        // Only the first character is kept, so "ab" becomes 'a'.
        if (type == Char::class.javaObjectType) return this[0] as T
        try {
            return json.decodeFromString(json.serializersModule.serializer(type), this) as T
        } catch (error: Throwable) {
            reportExceptionTagged(error)
            if (DebugConfig.isDebug) throw error
        }
    }
    return null
}

fun <T : Any> T.identity(): T = this

fun Any?.isNull() = this == null

/**
 * NONE mode skips synchronization, so the value should only be read from one thread.
 */
fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

fun <T1, T2> toPair(value: T1, other: T2): Pair<T1, T2> {
    return Pair(value, other)
}
