/*
 * Fetches files for notifications over HTTP with one OkHttp client. Images are decoded and kept in
 * a map by URL, and sounds are written to the cache directory under a name built from the URL's
 * hash. The get methods download on the calling thread, while the cached ones only look up what an
 * earlier get stored.
 */
package ir.dorravo.notification.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.notification.push.NotificationSoundException
import ir.dorravo.utils.common.di.Provider
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads the images (kept in memory) and sounds (kept as files) that notifications show and play.
 */
internal class FileDownloader(private val context: Context) {
    private val client = OkHttpClient()
    private val images = ConcurrentHashMap<String, Bitmap>()

    /**
     * Blocks until the response arrives. A non-success code throws IOException, and use closes the
     * response either way.
     */
    private fun download(url: String): ByteArray =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Download of $url failed: ${response.code()}")
            response.body()!!.bytes()
        }

    fun getImage(url: String): Bitmap = images.getOrPut(url) {
        // A body that does not decode to a bitmap throws, and nothing is stored for that URL.
        download(url).let { BitmapFactory.decodeByteArray(it, 0, it.size) } ?: throw IOException("$url is no image")
    }

    fun cachedImage(url: String?): Bitmap? = url?.let { images[it] }

    private fun soundFile(url: String) = File(context.cacheDir, "metrix_sound_${url.hashCode()}")

    /** The sound once downloaded, else null. */
    fun cachedSound(url: String?): File? = url?.let(::soundFile)?.takeIf { it.exists() }

    fun getSound(url: String?): File? {
        url ?: return null
        val file = soundFile(url)
        if (!file.exists()) {
            // Any failure is rethrown as NotificationSoundException carrying the cause's text.
            runCatching { file.writeBytes(download(url)) }.onFailure { throw NotificationSoundException("Download of sound $url failed: $it") }
        }
        return file
    }
}

internal object FileDownloader_Provider : Provider<FileDownloader> {
    private var instance: FileDownloader? = null

    override fun get() = instance ?: FileDownloader(Context_Provider.get()).also { instance = it }
}
