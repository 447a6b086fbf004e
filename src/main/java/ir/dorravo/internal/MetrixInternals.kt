package ir.dorravo.internal

import ir.dorravo.internal.log.Mlog
import java.util.concurrent.ConcurrentHashMap

/**
 * The registry of the SDK's components: the core, the lifecycle and each module that initialized.
 */
object MetrixInternals {
    private val components = ConcurrentHashMap<Class<*>, Any>()

    /** The app's id at the SDK's servers, from the manifest's meta-data "metrix_appId". */
    var appId: String = ""

    fun <T> registerComponent(name: String, type: Class<T>, component: T) {
        components[type] = component as Any
        Mlog.debug("Core", "Component registered", "Name" to name)
    }

    fun <T> getComponent(type: Class<T>): T? = type.cast(components[type])
}
