package ir.dorravo.notification.utils.rx

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** An Observable that never ends: accept hands a value to every subscriber. */
abstract class Relay<T : Any>(private val subject: Subject<T>) : Observable<T>() {
    fun accept(value: T) = subject.onNext(value)

    override fun subscribeActual(observer: Observer<in T>) = subject.subscribe(observer)
}

/** A relay that also replays its last value to each new subscriber. */
class BehaviorRelay<T : Any> private constructor() : Relay<T>(BehaviorSubject.create<T>().toSerialized()) {
    companion object {
        fun <T : Any> create() = BehaviorRelay<T>()
    }
}

class PublishRelay<T : Any> private constructor() : Relay<T>(PublishSubject.create<T>().toSerialized()) {
    companion object {
        fun <T : Any> create() = PublishRelay<T>()
    }
}
