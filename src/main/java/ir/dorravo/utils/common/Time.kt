package ir.dorravo.utils.common

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonQualifier
import com.squareup.moshi.ToJson
import java.util.concurrent.TimeUnit

/** A span of time, or an instant as the span since the epoch. */
class Time(val value: Long, val unit: TimeUnit) {
    fun toMillis() = unit.toMillis(value)
    fun toSeconds() = unit.toSeconds(value)
    override fun equals(other: Any?) = other is Time && other.toMillis() == toMillis()
    override fun hashCode() = toMillis().hashCode()
    override fun toString() = "${toMillis()}ms"
}

fun now() = millis(System.currentTimeMillis())
fun millis(value: Long) = Time(value, TimeUnit.MILLISECONDS)
fun seconds(value: Long) = Time(value, TimeUnit.SECONDS)
fun minutes(value: Long) = Time(value, TimeUnit.MINUTES)
fun hours(value: Long) = Time(value, TimeUnit.HOURS)
fun days(value: Long) = Time(value, TimeUnit.DAYS)

/** A Time written in JSON as a number of milliseconds. */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class Millis

/** Time in JSON: milliseconds, plain or @Millis. */
internal object TimeAdapter {
    @ToJson
    fun toJson(time: Time) = time.toMillis()

    @FromJson
    fun fromJson(value: Long) = millis(value)

    @ToJson
    fun toMillisJson(@Millis time: Time) = time.toMillis()

    @FromJson
    @Millis
    fun fromMillisJson(value: Long) = millis(value)
}
