/*
 * Fans raw downstream messages out to typed subscribers. Producers push RawDownstreamMessage
 * values into one shared relay. Each parsedMessages call builds a stream that switches to the
 * messaging scheduler, keeps only the messages a MatchingIdFilter accepts for one ProviderEntry,
 * and decodes them with that entry's Moshi adapter. A message that fails to decode is logged,
 * passed to the optional error handler and dropped, so one bad message does not end the stream.
 * listen connects such a stream to a handler through keepDoing.
 */
package ir.dorravo.notification.messaging

import com.squareup.moshi.JsonDataException
import io.reactivex.Observable
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.internal.messagingScheduler
import ir.dorravo.notification.utils.rx.PublishRelay
import ir.dorravo.notification.utils.rx.keepDoing
import java.io.IOException

/**
 * Log tag used for parse-failure logs and passed to keepDoing in listen.
 */
private const val TAG = "Messaging"

/**
 * Downstream messages are sent into this object.
 */
internal class PostOffice constructor(private val moshi: MetrixMoshi) {
    /**
     * Shared by all subscribers: FcmMessaging pushes parcels' messages here and every stream from
     * parsedMessages reads from it.
     */
    val relay = PublishRelay.create<RawDownstreamMessage>()

    /**
     * Creates and returns an [Observable] of all messages supported for [messageParser]
     *
     * Any message that fails to be parsed is also sent to [messageErrorHandler]
     */
    internal fun <T> parsedMessages(
            messageParser: ProviderEntry,
            messageErrorHandler: ((JsonObject) -> Any?)?
    ): Observable<T> {
        return relay
                .observeOn(messagingScheduler)
                .filter(MatchingIdFilter(messageParser))
                .flatMap { rawMessage ->
                    try {
                        // The entry's adapterProvider is invoked for each message to get the
                        // adapter, and a successful decode emits exactly one item.
                        Observable.just(
                                messageParser.adapterProvider.invoke(moshi.moshi).fromJsonValue(rawMessage.rawData) as T
                        )
                    } catch (e: Exception) {
                        when (e) {
                            is JsonDataException, is IOException -> {
                                // Expected decode failures are logged as errors, with the type
                                // code and the raw data serialized back to JSON.
                                Mlog.error(
                                        TAG,
                                        MessageHandlingException("Could not parse downstream message", e),
                                        "Message Type" to messageParser.typeCode,
                                        "Message" to moshi.adapter(Any::class.java).toJson(rawMessage.rawData)
                                )
                            }
                            else -> {
                                // Any other exception is logged at wtf level with the same
                                // context.
                                Mlog.wtf(
                                        TAG,
                                        MessageHandlingException("Unexpected error occurred on downstream message parsing", e),
                                        "Message Type" to messageParser.typeCode,
                                        "Message" to moshi.adapter(Any::class.java).toJson(rawMessage.rawData)
                                )
                            }
                        }
                        try {
                            // The JsonObject cast is inside this try, so a non-object payload is
                            // ignored like a throwing handler.
                            messageErrorHandler?.invoke(rawMessage.rawData as JsonObject)
                        } catch (e: Exception) {
                            /* Failures of the error handler are ignored */
                        }
                        // Emitting nothing drops the message without terminating the outer stream.
                        Observable.empty()
                    }
                }
    }

    /**
     * Starts listening to new messages of [messageParser]. [messageHandler] does the
     * message processing and [messageErrorHandler] receives the messages that could not be parsed.
     */
    internal fun <T> listen(
            messageParser: ProviderEntry,
            messageHandler: (T) -> Unit,
            messageErrorHandler: (JsonObject) -> Any?
    ) {
        keepDoing(
                parsedMessages<T>(messageParser, messageErrorHandler),
                arrayOf(TAG),
                ProviderErrorLogger(messageParser),
                messageHandler
        )
    }


}
