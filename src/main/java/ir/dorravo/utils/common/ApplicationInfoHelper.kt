/*
 * Reads the package manager through the app's context: this app's name and manifest meta-data, and
 * version details of any package looked up by name. The provider object builds the helper from the
 * registered core component's context.
 */
package ir.dorravo.utils.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.utils.common.di.Provider

/**
 * What the package manager knows of this app and of installed ones.
 */
class ApplicationInfoHelper(private val context: Context) {
    val packageName: String get() = context.packageName

    data class ApplicationDetails(val packageName: String, val versionName: String?, val lastUpdateTime: Long?)

    /** Null when the package isn't installed. */
    fun getApplicationDetails(packageName: String): ApplicationDetails? = try {
        /**
         * Flags 0 asks for no extra package data, since only versionName and lastUpdateTime are
         * read.
         */
        context.packageManager.getPackageInfo(packageName, 0).let { ApplicationDetails(packageName, it.versionName, it.lastUpdateTime) }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun getMetaData(): Bundle? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
}

/**
 * Each get builds a new helper, and the !! throws if the core component isn't registered yet.
 */
object ApplicationInfoHelper_Provider : Provider<ApplicationInfoHelper> {
    override fun get() = ApplicationInfoHelper(MetrixInternals.getComponent(CoreComponent::class.java)!!.context())
}
