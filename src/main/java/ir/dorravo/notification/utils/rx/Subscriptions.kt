package ir.dorravo.notification.utils.rx

import io.reactivex.Completable
import io.reactivex.Observable
import ir.dorravo.internal.log.Mlog

/** Subscribes; an error ends the stream and is logged under the tag. */
fun <T> Observable<T>.justDo(tag: String, onNext: (T) -> Unit) {
    subscribe({ onNext(it) }, { Mlog.error(tag, "Unhandled error in a stream", it) })
}

fun Completable.justDo(tag: String, onComplete: () -> Unit = {}) {
    subscribe({ onComplete() }, { Mlog.error(tag, "Unhandled error in a stream", it) })
}

/** Subscribes for good: a failing onNext is logged under the tag and the stream goes on. */
fun <T> Observable<T>.keepDoing(tag: String, onNext: (T) -> Unit) =
    keepDoing(this, arrayOf(tag), { Mlog.error(tag, "Unhandled error in a stream", it) }, onNext)

fun <T> keepDoing(observable: Observable<T>, tags: Array<String>, onError: (Throwable) -> Unit, onNext: (T) -> Unit) {
    observable.subscribe({
        try {
            onNext(it)
        } catch (e: Exception) {
            onError(e)
        }
    }, { Mlog.error(tags.first(), "A stream ended with an error", it) })
}
