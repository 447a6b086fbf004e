package ir.dorravo.internal.init

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.log.Mlog
import ir.dorravo.lifecycle.AppLifecycleNotifier
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.network.ServiceGenerator

/**
 * Starts the SDK with the app (Android creates providers before the Application's onCreate): builds and registers
 * the core and lifecycle components, runs the modules' initializers and completes post-init. The modules are found
 * by name, so the core needs none of them to compile; a module that is absent or fails is logged and left out.
 */
class MetrixInitializer : ContentProvider() {
    override fun onCreate(): Boolean {
        val app = context!!.applicationContext as Application
        val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        MetrixInternals.appId = meta?.getString("metrix_appId").orEmpty()
        ServiceGenerator.serverUrl = meta?.getString("ir.dorravo.SERVER_URL")
        val core = CoreComponent(app)
        MetrixInternals.registerComponent("Core", CoreComponent::class.java, core)
        MetrixInternals.registerComponent("Lifecycle", LifecycleComponent::class.java, LifecycleComponent(AppLifecycleNotifier(app)))
        MODULES.mapNotNull { name ->
            runCatching { Class.forName(name).getDeclaredConstructor().newInstance() as MetrixComponentInitializer }.getOrNull()
        }.filter { module ->
            runCatching { module.preInitialize(app) }.onFailure { Mlog.error("Init", "Module initialization failed", it) }.isSuccess
        }.forEach { module ->
            runCatching { module.postInitialize(app) }.onFailure { Mlog.error("Init", "Module post-initialization failed", it) }
        }
        core.coreLifecycle().postInitComplete()
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        private val MODULES = listOf("ir.dorravo.notification.NotificationInitializer")
    }
}
