/*
 * Wraps an image fetch by URL in an Observable that runs the fetch only when subscribed, and
 * resubscribes up to two more times on error.
 */
package ir.dorravo.notification.push

import io.reactivex.Observable

internal class ImageDownloadTask(private val handler: NotificationController) : (String) -> Observable<Unit> {
    override fun invoke(url: String): Observable<Unit> =
        downloadImage(url)

    private fun downloadImage(url: String) =
        Observable.fromCallable { fetchImage(handler, url) }.retry(2)

    private fun fetchImage(handler: NotificationController, url: String) {
        handler.fileDownloader.getImage(url)
    }
}
