/*
 * Converts action JSON, held as a map, to and from Action objects. ActionJsonAdapter looks up the
 * factory for the action_type value in TYPES, builds that type's adapter with the shared Moshi and
 * lets it read the map. On writing, it adds the action_type key back. The dialog adapter nests
 * ActionJsonAdapter to check each button's action. The download-and-webview adapter reuses the
 * download adapter over the same map.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import ir.dorravo.notification.utils.MapJsonAdapter
import ir.dorravo.notification.utils.map
import ir.dorravo.notification.utils.string

/**
 * Reads a notification's action JSON as the action that its "action_type" names; an unknown type falls back.
 */
internal class ActionJsonAdapter(private val moshi: Moshi) : MapJsonAdapter<Action>() {
    /**
     * A missing or unknown action_type uses the fallback factory, so {"action_type":"unknown"}
     * becomes a FallbackAction; a factory returning null makes !! throw.
     */
    override fun fromMap(map: Map<String, Any?>) =
        (TYPES[map.string(TYPE)] ?: FallbackActionAdapterFactory)(moshi)!!.fromJsonValue(map) as Action

    @Suppress("UNCHECKED_CAST")
    override fun toMap(value: Action): Map<String, Any?> {
        // Finds the type key by class name: the adapter's class must be the action's class name
        // plus JsonAdapter, e.g. DismissAction and DismissActionJsonAdapter. With no match, first
        // throws.
        val type = TYPES.keys.first { adapterOf(it).javaClass.name == value.javaClass.name + "JsonAdapter" }
        // The type key is added after the fields, so it replaces any action_type that the type
        // adapter wrote.
        return (adapterOf(type) as JsonAdapter<Any>).toJsonValue(value) as Map<String, Any?> + (TYPE to type)
    }

    private fun adapterOf(type: String) = TYPES.getValue(type)(moshi)!!

    /** The "action" of a message, a button or a dialog's button, read here so that one that can't be read fails with it. */
    fun actionOf(map: Map<String, Any?>) = map.map("action")?.also { fromMap(it) }

    companion object {
        const val TYPE = "action_type"
        val TYPES: Map<String, (Moshi) -> JsonAdapter<*>?> = mapOf(
            "intent" to IntentActionAdapterFactory, "url" to UrlActionAdapterFactory, "webview" to WebViewActionAdapterFactory,
            "user_activity" to UserActivityActionAdapterFactory, "app" to AppActionAdapterFactory, "dialog" to DialogActionAdapterFactory,
            "dismiss" to DismissActionAdapterFactory, "download_app" to DownloadAppActionAdapterFactory,
            "download_webview" to DownloadAndWebViewActionAdapterFactory, "cafe_bazaar_rate" to CafeBazaarRateActionAdapterFactory,
            "fallback" to FallbackActionAdapterFactory,
        )
    }
}

/** An action without fields. */
abstract class NoFieldsJsonAdapter<T : Any>(private val make: () -> T) : MapJsonAdapter<T>() {
    override fun fromMap(map: Map<String, Any?>) = make()
    override fun toMap(value: T) = emptyMap<String, Any?>()
}

class AppActionJsonAdapter(@Suppress("UNUSED_PARAMETER") moshi: Moshi) : NoFieldsJsonAdapter<AppAction>(::AppAction)
class FallbackActionJsonAdapter(@Suppress("UNUSED_PARAMETER") moshi: Moshi) : NoFieldsJsonAdapter<FallbackAction>(::FallbackAction)
class DismissActionJsonAdapter(@Suppress("UNUSED_PARAMETER") moshi: Moshi) : NoFieldsJsonAdapter<DismissAction>(::DismissAction)
class CafeBazaarRateActionJsonAdapter(@Suppress("UNUSED_PARAMETER") moshi: Moshi) : NoFieldsJsonAdapter<CafeBazaarRateAction>(::CafeBazaarRateAction)

class DialogActionJsonAdapter(moshi: Moshi) : MapJsonAdapter<DialogAction>() {
    private val actions = ActionJsonAdapter(moshi)

    /**
     * A button without text gets an empty label. A button action that can't be read makes actionOf
     * throw and fails the whole dialog, yet the button keeps the raw map.
     */
    @Suppress("UNCHECKED_CAST")
    override fun fromMap(map: Map<String, Any?>) = DialogAction(
        map.string("title"), map.string("content"), map.string("icon_url"),
        (map["buttons"] as List<Map<String, Any?>>?).orEmpty().map { DialogButton(it.string("text").orEmpty(), actions.actionOf(it)) },
    )

    /**
     * Button actions are written back as the raw maps that were read, not through
     * ActionJsonAdapter.
     */
    override fun toMap(value: DialogAction) = mapOf(
        "title" to value.title, "content" to value.content, "icon_url" to value.iconUrl,
        "buttons" to value.buttons.map { mapOf("text" to it.text, "action" to it.action) },
    )
}

class DownloadAppActionJsonAdapter(@Suppress("UNUSED_PARAMETER") moshi: Moshi) : MapJsonAdapter<DownloadAppAction>() {
    /**
     * url and package_name are required. open_immediate is true only for a JSON true, so a missing
     * key or the string "true" gives false.
     */
    override fun fromMap(map: Map<String, Any?>) = DownloadAppAction(
        map.string("url") ?: throw JsonDataException("Missing url"),
        map.string("package_name") ?: throw JsonDataException("Missing package_name"),
        map.string("title"), map["open_immediate"] == true,
    )

    override fun toMap(value: DownloadAppAction) = mapOf(
        "url" to value.url, "package_name" to value.packageName, "title" to value.title, "open_immediate" to value.openImmediate,
    )
}

class DownloadAndWebViewActionJsonAdapter(moshi: Moshi) : MapJsonAdapter<DownloadAndWebViewAction>() {
    private val download = DownloadAppActionJsonAdapter(moshi)

    /**
     * The download fields come from the same flat map as webview_url, so all of them sit at one
     * level of the JSON.
     */
    override fun fromMap(map: Map<String, Any?>) = DownloadAndWebViewAction(download.fromMap(map), map.string("webview_url"))

    override fun toMap(value: DownloadAndWebViewAction) = download.toMap(value.download) + ("webview_url" to value.webUrl)
}
