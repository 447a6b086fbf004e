/*
 * Downloads a message's sound only if it has one: with no sound the Observable completes without
 * emitting, and otherwise the fetch runs when subscribed.
 */
package ir.dorravo.notification.push

import io.reactivex.Observable
import ir.dorravo.notification.messages.downstream.NotificationMessage

internal class SoundDownloadTask(
    private val message: NotificationMessage,
    private val handler: NotificationController
) : (Unit) -> Observable<Unit> {
    override fun invoke(t: Unit): Observable<Unit> =
        downloadSound(t)

    private fun downloadSound(t: Unit): Observable<Unit> =
        if (message.sound == null)
            Observable.empty()
        else
            Observable.fromCallable { fetchSound(handler, message) }.retry(2)

    private fun fetchSound(handler: NotificationController, message: NotificationMessage) {
        handler.fileDownloader.getSound(message.sound)
    }
}
